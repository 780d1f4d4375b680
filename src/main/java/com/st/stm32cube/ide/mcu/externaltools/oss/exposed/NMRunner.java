/*
 * Runs the nm tool on an ELF file through the CDT process factory and turns its output into symbol
 * records. parse reads nm's standard output line by line and matches each line against a regex for
 * address, type letter, symbol name and an optional trailing part. Matched lines are collected,
 * and unmatched lines are printed and skipped. A launch or read failure yields an empty Optional.
 * Once started, the process has its streams closed and is destroyed.
 */
package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

public class NMRunner {


	public static class NMRecord {

		public final String address;

		public final String type;

		public final String function;

		public final String sourceFile;

		public NMRecord(String address, String type, String function, String sourceFile) {
			this.address = address;
			this.type = type;
			this.function = function;
			this.sourceFile = sourceFile;
		}

		@Override
		public String toString() {
			return "NMRecord [address=" + address + ", type=" + type +
					", function=" + function + ", sourceFile=" + sourceFile + "]";
		}

	}

	public static Optional<List<NMRecord>> parse(String nmPath, String elfPath, boolean verbose) {

		Process nm = null;
		// The address may be empty. For example, "08000188 T main /src/main.c:12" gives address
		// 08000188, type T, function main and sourceFile "/src/main.c:12".
		Pattern pattern = Pattern.compile("([0-9a-fA-F]*)\\s+([AaBbCDdGgIiNpRrSsTtUuVvWw\\-\\?])\\s+([0-9_A-Za-z$:~\\.]+)(\\s+.*)?");
		try {
			// The -l flag makes nm append source file and line, and only verbose passes it.
			String[] args = verbose ? new String[] {nmPath, "-l", elfPath} : new String[] {nmPath, elfPath};

			nm = ProcessFactory.getFactory().exec(args);

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
				String line = null;
				List<NMRecord> records = new ArrayList<>();
				while ((line = reader.readLine()) != null) {

					Matcher matcher = pattern.matcher(line);
					if (matcher.matches()) {
						// Group 4 keeps its leading whitespace and is null when nothing follows
						// the name.
						String file = matcher.group(4);
						if (file != null)
							file = file.trim();
						NMRecord entry = new NMRecord(
								matcher.group(1),
								matcher.group(2),
								matcher.group(3),
								file);
						records.add(entry);
					} else
						System.out.println(
								"NM parsing issue: line doesn't match pattern: " + line);
				}
				// An empty list here means nm's output was read but no line matched. The empty
				// Optional below means failure.
				return Optional.of(records);
			}
		} catch (IOException e) {
			// nm could not be run or read; an empty result is returned below
		} finally {
			if (nm != null) {
				try {
					nm.getErrorStream().close();
				} catch (IOException e) {
				}
				try {
					nm.getOutputStream().close();
				} catch (IOException e) {
				}
				nm.destroy();
			}
		}

		return Optional.empty();
	}

}
