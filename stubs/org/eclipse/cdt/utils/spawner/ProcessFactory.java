// Stand-in for Eclipse CDT's ProcessFactory, which no registry here serves: starts the process with the JDK.
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;

public class ProcessFactory {

	private static final ProcessFactory instance = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return instance;
	}

	public Process exec(String[] cmdarray) throws IOException {
		return Runtime.getRuntime().exec(cmdarray);
	}

}
