package mainClasses;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the program in a new JVM, in a given folder, as a user runs it, and keeps what it prints. */
public class Cli {
	public final String out;
	public final int status;

	private Cli(String out, int status) {
		this.out = out;
		this.status = status;
	}

	public static Cli run(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), CommandLineReader.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Cli(out, p.waitFor());
	}

	/** Copies test files from src/test/resources/idx into a new folder. */
	public static File folderWith(String... names) throws Exception {
		File dir = Files.createTempDirectory("fenmedex").toFile();
		for (String n : names)
			Files.copy(Cli.class.getResourceAsStream("/idx/" + n), new File(dir, n).toPath());
		return dir;
	}
}
