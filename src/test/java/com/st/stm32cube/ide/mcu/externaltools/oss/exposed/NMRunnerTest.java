/*
 * Tests NMRunner.parse against an object file that gcc builds once before all tests, so gcc and nm
 * must be on the PATH. Each test runs nm on the shared elf path and picks records by function
 * name, covering plain listing, verbose source lines and failures.
 */
package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.NMRunner.NMRecord;

public class NMRunnerTest {

	/**
	 * Path of the compiled object, set once by compile and read by every test.
	 */
	private static String elf;

	// Compiles a small C file with debug info; its function run starts on line 3.
	@BeforeClass
	public static void compile() throws Exception {
		File dir = Files.createTempDirectory("nmrunner").toFile();
		File source = new File(dir, "prog.c");
		Files.writeString(source.toPath(), "int counter = 1;\nextern int ext(int);\nint run(void) {\n\treturn ext(counter);\n}\n");
		elf = new File(dir, "prog.o").getPath();
		Process gcc = new ProcessBuilder("gcc", "-g", "-c", source.getPath(), "-o", elf).inheritIO().start();
		assertEquals(0, gcc.waitFor());
	}

	private static NMRecord find(List<NMRecord> records, String name) {
		// Throws NoSuchElementException when no record has that name, which fails the test.
		return records.stream().filter(r -> r.function.equals(name)).findFirst().orElseThrow();
	}

	@Test
	public void listsSymbols() {
		List<NMRecord> records = NMRunner.parse("nm", elf, false).orElseThrow();
		NMRecord run = find(records, "run");
		assertEquals("T", run.type);
		assertNull(run.sourceFile);
		NMRecord ext = find(records, "ext");
		assertEquals("U", ext.type);
		// ext is undefined in this object, so it has no address.
		assertEquals("", ext.address);
	}

	@Test
	public void verboseAddsSourceLine() {
		NMRecord run = find(NMRunner.parse("nm", elf, true).orElseThrow(), "run");
		assertTrue(run.sourceFile, run.sourceFile.endsWith("prog.c:3"));
	}

	@Test
	public void errors() {
		// A missing nm program gives an empty Optional, while nm run on a missing file gives a
		// present but empty list.
		assertEquals(Optional.empty(), NMRunner.parse("/no/such/nm", elf, false));
		assertEquals(List.of(), NMRunner.parse("nm", elf + ".missing", false).orElseThrow());
	}

}
