package sv.service;

/**
 * Update-site settings read by the changelog window and its prompt. Each value comes from a
 * system property and falls back to the update site shipped with the sources.
 */
public class Launcher {

	/** Base URL of the update site, ending with a slash. */
	public static String downloadPath = System.getProperty("elvis.downloadPath", "file:stubs/site/update/");

	/** Changelog page under the download path. */
	public static String changeLog = System.getProperty("elvis.changeLog", "changelog.html");

	/** Name shown in the new-release prompt. */
	public static String programName = System.getProperty("elvis.programName", "this program");
}
