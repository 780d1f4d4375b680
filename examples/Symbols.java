import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.NMRunner;

// Prints the symbols of an ELF: java -cp target/classes examples/Symbols.java NM ELF [-l]
public class Symbols {

	public static void main(String[] args) {
		// Any third argument, not only -l, turns on source lines.
		System.out.println(NMRunner.parse(args[0], args[1], args.length > 2));
	}

}
