package cn.quarovik.babyonline.util;

import cn.quarovik.babyonline.model.VersionInfo;

public class AppUpdater {

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9", "1.0.1" newer
	 * than "1.0", and "1.0" equals "1.0.0". No version on either side is never newer.
	 */
	public static boolean isNewerVersion(VersionInfo info, String currentVersion) {
		if (info == null || info.version == null || currentVersion == null) {
			return false;
		}
		String[] latest = info.version.trim().split("\\.");
		String[] current = currentVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(latest.length, current.length); i++) {
			int a = i < latest.length ? parse(latest[i]) : 0;
			int b = i < current.length ? parse(current[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
