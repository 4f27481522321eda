/*
 * Builds one server resource pack from several pack folders, then optionally zips it and publishes
 * it to catbox. Each run re-reads rp.yml into static fields, wipes and refills the working folder,
 * and merges any JSON files that collide. It then zips and hashes the result, deletes the previous
 * upload and uploads the new zip. The uploaded file name is stored back in rp.yml so the next run
 * can delete it. The command class reaches the same instance through the reference it gets in
 * onEnable.
 */
package net.fenbevio.gartia.rpcombiner;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class RPCombiner extends JavaPlugin {
	static RPCombiner instance;
	/**
	 * A relative path, so it resolves against the server's working directory; the other folders
	 * and zips sit inside it.
	 */
	static File rpdir;
	static File serverpackdir;
	static File beddr;
	static File mainpack;
	/**
	 * Normal catbox resource pack
	 */
	public static File zippack;
	static File tempzippack;
	static File brzippack;

	boolean shouldzip;
	boolean shouldjsonmerge;
	boolean shouldupload;
	boolean setrpafterupload;
	boolean runonstart;
	public static String catboxkey;
	static String catboxurl;
	/**
	 * Only the file name of the last upload, without the host prefix, or empty when there is none;
	 * it is saved under DontTouchThis.
	 */
	public static String previousurl;
	boolean isasync;
	private static File conf;
	private static FileConfiguration yamlconfig;

	public static RPCombiner getPlugin() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Plugin startup logic
		instance = this;

		// Initiate bstats.
		int pluginId = 7541;
		Metrics metrics = new Metrics(this, pluginId);
		instance.getCommand("rpmerge").setExecutor(new Commands(instance));
		// Must run before the runonstart check, because that flag is false until the config is
		// loaded.
		configCreate();



		if (runonstart == true) {


			try {
				RPCombine();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Reloads the config first, so edits to rp.yml take effect without a restart. The working
	 * folder is deleted and recreated so files from packs that have since been removed do not
	 * linger.
	 */
	public void RPCombine() throws NoSuchAlgorithmException {
		configCreate();
		rpdir.mkdirs();
		try {
			RPUtils.rmr(this.serverpackdir.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.serverpackdir.mkdirs();
		this.mainpack.mkdirs();
		this.beddr.mkdirs();
		CopyRPs();
		if (shouldzip) {
			try {
				if (this.tempzippack.exists()) {
					this.tempzippack.delete();
				}
				// The zip goes to a temporary file first, so the published zip is only touched
				// after hashing.
				RPUtils.packitup(serverpackdir.getPath(), tempzippack.getPath());

				String temphash = RPUtils.calcSHA1String(tempzippack);
				// The old zip is deleted only when its SHA-1 differs from the new zip's.
				if (zippack.exists() && !Objects.equals(temphash, RPUtils.calcSHA1String(zippack))) {
					zippack.delete();
				}
				tempzippack.renameTo(zippack);
				Bukkit.getLogger().info("Created resource pack with: " + temphash);
				// The previous upload is removed before the new one is sent, so at most one copy
				// stays on the host.
				if(previousurl.isEmpty()){

				} else {
					deleteUploadedFile();
				}
				if (shouldupload == true) {
					uploadfile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public FileConfiguration configGet() {
		return yamlconfig;
	}

	private void deleteUploadedFile() throws IOException {
		// The stored name is cleared and saved before the delete request is sent, so rp.yml stops
		// pointing at the old file even if the request fails.
		yamlconfig.set("DontTouchThis", "");
		// Only logs the warning; the request is still sent with whatever key is set.
		if (catboxkey == null||catboxkey.length() <= 2||catboxkey.isEmpty()||catboxkey.contains("replaceme")) Bukkit.getLogger().severe("If you see this error... you didn't put a api key for catbox. I will not remove this error, because to be nice to Cats, I set zips to auto replace themselves.");
		try {
			yamlconfig.save(conf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String> arguments = new HashMap<>();
		arguments.put("reqtype", "deletefiles");
		arguments.put("userhash", catboxkey);
		arguments.put("files", previousurl);
		// Builds a form body such as reqtype=deletefiles&userhash=...&files=..., with each part
		// URL-encoded. HashMap order is arbitrary, which form fields allow.
		StringJoiner sj = new StringJoiner("&");
		for(Map.Entry<String,String> entry : arguments.entrySet()) {
			try {
				sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		byte[] out = sj.toString().getBytes(StandardCharsets.UTF_8);
		try {
			RPUtils.getPost(catboxurl, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		previousurl = "";
	}

	public static void uploadfile() {
		String charset = "UTF-8";
		try {
			MultipartUtility multipart = new MultipartUtility(catboxurl, charset);

			multipart.addHeaderField("User-Agent", "RPCombiner");
			multipart.addHeaderField("Dear-Cats", "ILY:3");

			multipart.addFormField("reqtype", "fileupload");
			multipart.addFormField("userhash", catboxkey);
			multipart.addFilePart("fileToUpload", zippack);

			List<String> response = multipart.finish();
			for (String line : response) {
				if (line.contains("https://files.catbox.moe/")) {
					Bukkit.getLogger().info("New Resource pack at: " + line);
					String linefinal = line.replace("https://files.catbox.moe/", "");
					yamlconfig.set("DontTouchThis", linefinal);
					if (catboxkey == null||catboxkey.length() <= 2||catboxkey.isEmpty()||catboxkey.contains("replaceme")) Bukkit.getLogger().severe("If you see this error... you didn't put a api key for catbox. I will not remove this error, because to be nice to Cats, I set zips to auto replace themselves.");
					try {
						yamlconfig.save(conf);
					} catch (IOException e) {
						e.printStackTrace();
					}
					previousurl = linefinal;

				}
			}
		} catch (IOException ex) {
			// On an I/O failure, previousurl keeps its value, which is already empty if a delete
			// ran just before.
			System.err.println(ex);
		}
	}



	/**
	 * Defaults are written only when rp.yml is missing. Each call creates a new YamlConfiguration,
	 * so values that were set in memory but never saved are lost.
	 */
	private void configCreate() {
		conf = new File(getDataFolder(), "rp.yml");
		yamlconfig = new YamlConfiguration();
		if (!conf.exists()) {
			conf.getParentFile().mkdirs();

			yamlconfig.set("ResourcePackDIR", "resourcepacks");
			yamlconfig.set("WorkingDIR", "serverpack");
			yamlconfig.set("BedrockDIR", "bedrockpack");
			yamlconfig.set("MainrpDIR", "mainpack");
			yamlconfig.set("Zipname", "pack.zip");
			yamlconfig.set("BRZipname", "brpack.zip");
			yamlconfig.set("TemporaryZipname", "temp.zip");
            yamlconfig.set("JsonMerge", true);
            yamlconfig.set("ShouldZip", true);
            yamlconfig.set("ShouldUpload", false);
            yamlconfig.set("RunOnStart", true);
			yamlconfig.set("CatboxAPI", "replaceme");
			yamlconfig.set("CatboxURL", "https://catbox.moe/user/api.php");
            yamlconfig.set("SetRPAfterUpload", false);
			yamlconfig.set("Async", false);
			yamlconfig.set("DontTouchThis", "");

			try {
				yamlconfig.save(conf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// If loading fails, the fields keep their values from the last good load, or null and
			// false on the first run.
			yamlconfig.load(conf);
			rpdir = new File(yamlconfig.getString("ResourcePackDIR"));
			// Subpaths are joined with "/". With the defaults, this gives resourcepacks/serverpack
			// and resourcepacks/pack.zip.
			serverpackdir = new File(rpdir + "/" + yamlconfig.getString("WorkingDIR"));
			beddr = new File(rpdir + "/" + yamlconfig.getString("BedrockDIR"));
			mainpack = new File(rpdir + "/" + yamlconfig.getString("MainrpDIR"));
			zippack = new File(rpdir + "/" + yamlconfig.getString("Zipname"));
			brzippack = new File(rpdir + "/" + yamlconfig.getString("BRZipname"));
			tempzippack = new File(rpdir + "/" + yamlconfig.getString("TemporaryZipname"));
			shouldjsonmerge = yamlconfig.getBoolean("JsonMerge");
			shouldzip = yamlconfig.getBoolean("ShouldZip");
			shouldupload = yamlconfig.getBoolean("ShouldUpload");
			runonstart = yamlconfig.getBoolean("RunOnStart");
			catboxkey = yamlconfig.getString("CatboxAPI");
			// Only the upload URL and the stored upload name have fallbacks. Other missing keys
			// give null or false.
			catboxurl = yamlconfig.getString("CatboxURL", "https://catbox.moe/user/api.php");
			isasync = yamlconfig.getBoolean("Async");
			previousurl = yamlconfig.getString("DontTouchThis", "");
			setrpafterupload = yamlconfig.getBoolean("SetRPAfterUpload");
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copys resource pack directories and merges .json files.
	 */
	public void CopyRPs() {
		List<File> rps = RPUtils.listRPs();
		rps.forEach(file -> {
			try {
				// Copies one pack into the working folder. The returned map pairs each colliding
				// file's key path with its value path.
				HashMap<Path, Path> conflicts = RPUtils.copyFolder(file.toPath(), serverpackdir.toPath());
				if (!conflicts.isEmpty()) {
					conflicts.forEach((path, path2) -> {
						String fileName = path.getFileName().toString();
						// Takes the text after the last dot: "model.json" gives "json". A name
						// with no dot yields the whole name, because lastIndexOf returns -1.
						String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
						// Non-JSON collisions, or all collisions when JsonMerge is off, are left
						// as copyFolder resolved them.
						if (ext.equals("json")&&shouldjsonmerge == true) {
							try {
								JsonObject json1 = RPUtils.parseJSONFile(path.toString());
								JsonObject json2 = RPUtils.parseJSONFile(path2.toString());
								try {
									JsonObject returnjson = RPUtils.merge(json1, json2);
									Bukkit.getLogger().info(String.valueOf(returnjson));
									// The merged JSON replaces the file at the value path. A parse
									// or merge error leaves that file untouched.
									Files.deleteIfExists(path2);
									Files.write(path2, returnjson.toString().getBytes(StandardCharsets.UTF_8));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}



					});

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}
	@Override
	public void onDisable() {
	}

}
