package com.ms.engage.callback;

import java.util.HashMap;

/**
 * Told when chat settings changed (by push or upload).
 */
public interface IMSettingsPushNotifier {
	void settingChange(HashMap settings);
}
