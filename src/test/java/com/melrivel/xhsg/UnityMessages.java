package com.melrivel.xhsg;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What reached the game: the Unity stand-in logs each message as "object.method: message". */
final class UnityMessages {
	static List<String> sent() {
		return logged("Unity");
	}

	static List<String> logged(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}
}
