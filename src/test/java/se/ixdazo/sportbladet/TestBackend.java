package se.ixdazo.sportbladet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.stream.Stream;

import se.ixdazo.sportbladet.backend.BackendServer;

/**
 * The backend stand-in on a copy of the sample feeds, with the day feeds matches/1/yesterday,
 * today and tomorrow named by this run's dates, as the matches screen asks for them.
 */
public final class TestBackend {

	/** The copy the last started stand-in serves. */
	private static Path served;

	private TestBackend() {
	}

	/** Adds a feed to the running stand-in, at the path under its folder, e.g. "section/x.json". */
	public static void put(String path, String body) throws IOException {
		Path file = served.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static BackendServer start() throws IOException {
		Path source = new File("src/test/resources/feeds").toPath();
		Path copy = Files.createTempDirectory("feeds");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Path days = copy.resolve("matches/1");
		String[] names = { "yesterday", "today", "tomorrow" };
		for (int i = 0; i < names.length; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, i - 1);
			Files.move(days.resolve(names[i]), days.resolve(new SimpleDateFormat("yyyyMMdd").format(day.getTime())));
		}
		served = copy;
		return BackendServer.start(copy.toFile(), 8089);
	}
}
