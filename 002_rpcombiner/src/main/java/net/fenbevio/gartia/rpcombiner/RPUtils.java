package net.fenbevio.gartia.rpcombiner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File, JSON, zip and HTTP helpers for merging and uploading resource packs.
 */
public class RPUtils {

	/**
	 * The pack folders in ResourcePackDIR but the working and Bedrock folders: the main pack first,
	 * the rest by name.
	 */
	public static List<File> listRPs() {
		File[] dirs = RPCombiner.rpdir.listFiles(File::isDirectory);
		List<File> rps = new ArrayList<>();
		// listFiles gives null when the folder is missing or unreadable, which answers an empty
		// list.
		if (dirs == null) return rps;
		// listFiles promises no order, so sorting gives a fixed name order.
		Arrays.sort(dirs);
		for (File dir : dirs) {
			// Inserting at 0 puts the main pack first, wherever its name sorts.
			if (dir.equals(RPCombiner.mainpack)) rps.add(0, dir);
			else if (!dir.equals(RPCombiner.serverpackdir) && !dir.equals(RPCombiner.beddr)) rps.add(dir);
		}
		return rps;
	}

	/**
	 * Copies the tree at src into dest. Files that dest already has are left as they are and
	 * answered as source path -> dest path.
	 */
	public static HashMap<Path, Path> copyFolder(Path src, Path dest) throws IOException {
		HashMap<Path, Path> conflicts = new HashMap<>();
		try (Stream<Path> paths = Files.walk(src)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Resolving the relative path as a string lets src and dest lie on different file
				// systems. Path.resolve(Path) rejects a path from another provider.
				Path target = dest.resolve(src.relativize(path).toString());
				// Files.walk visits a folder before its contents, so each folder exists before its
				// files are copied.
				if (Files.isDirectory(path)) Files.createDirectories(target);
				else if (Files.exists(target)) conflicts.put(path, target);
				else Files.copy(path, target);
			}
		}
		return conflicts;
	}

	/**
	 * Deletes a tree; a missing one is no error.
	 */
	public static void rmr(Path path) throws IOException {
		if (!Files.exists(path)) return;
		try (Stream<Path> paths = Files.walk(path)) {
			// Reverse order deletes contents before their folder. Unlike File.delete, Files.delete
			// throws when a deletion fails.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		}
	}

	public static JsonObject parseJSONFile(String path) throws IOException {
		try {
			// getAsJsonObject throws IllegalStateException when the top level is not an object.
			// Both kinds of failure become an IOException naming the file.
			return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			throw new IOException(path + " is no JSON object", e);
		}
	}

	/**
	 * json1 comes from the pack being copied, json2 is the file already in the working folder.
	 * Where both have a key, objects merge the same way, arrays join (json2's elements, then
	 * json1's that json2 lacks), and otherwise json2's value stays.
	 */
	public static JsonObject merge(JsonObject json1, JsonObject json2) {
		// Only json2 is copied. json1's values are added as they are and stay shared with json1.
		JsonObject merged = json2.deepCopy();
		for (Map.Entry<String, JsonElement> entry : json1.entrySet()) {
			JsonElement kept = merged.get(entry.getKey());
			JsonElement added = entry.getValue();
			if (kept == null) {
				merged.add(entry.getKey(), added);
			} else if (kept.isJsonObject() && added.isJsonObject()) {
				// The arguments swap so that the working file's side stays json2 at every depth.
				// For example, parent item/generated against item/handheld keeps item/generated,
				// while textures layer0 and layer1 both stay.
				merged.add(entry.getKey(), merge(added.getAsJsonObject(), kept.getAsJsonObject()));
			} else if (kept.isJsonArray() && added.isJsonArray()) {
				// Appending to the copy leaves json2 unchanged. contains compares by value, so [a]
				// joined with [a, b] gives [a, b].
				JsonArray joined = kept.getAsJsonArray();
				for (JsonElement element : added.getAsJsonArray()) {
					if (!joined.contains(element)) joined.add(element);
				}
			}
		}
		return merged;
	}

	/**
	 * Zips the files in the folder with paths relative to it.
	 */
	public static void packitup(String sourceDirPath, String zipFilePath) throws IOException {
		Path dir = Paths.get(sourceDirPath);
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(zipFilePath)));
				Stream<Path> paths = Files.walk(dir)) {
			for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				// Zip entry names use '/', whatever the local separator is. Only regular files are
				// stored, so an empty folder gives a zip with no entries.
				zip.putNextEntry(new ZipEntry(dir.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, zip);
				zip.closeEntry();
			}
		}
	}

	public static String calcSHA1String(File file) throws IOException, NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
			// %02x formats a byte by its unsigned value: -1 gives "ff", and a SHA-1 digest gives
			// 40 hex digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Sends a form-encoded POST and answers the response text.
	 */
	public static String getPost(String url, byte[] body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = http.getOutputStream()) {
			// The body must already be form-encoded, because it is sent as given.
			out.write(body);
		}
		// Joining with "\n" replaces the response's own line endings and drops any final newline.
		return String.join("\n", response(http));
	}

	/**
	 * The response lines; a status other than 200 is an error.
	 */
	static List<String> response(HttpURLConnection http) throws IOException {
		int status = http.getResponseCode();
		// Any status other than 200 is an error, 201 and 204 included.
		if (status != HttpURLConnection.HTTP_OK) throw new IOException("Server returned status " + status);
		// The response is read as UTF-8, whatever charset the server names.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
			return reader.lines().collect(Collectors.toList());
		} finally {
			http.disconnect();
		}
	}
}
