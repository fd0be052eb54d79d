/*
 * Callback with one method for each answer of a two-choice dialog.
 */
package com.dm.host.listen;

/**
 * HintDialog的两个选择：确定和取消
 */
public interface ChooseListener {
	void ok();

	void cancel();
}
