/*
 * Keeps one stack of dialogs per Activity in a static map, so that the top dialog of each Activity
 * is the one on screen. addDialog hides the current top and shows the new one, and showPrevious
 * pops the top and reshows the dialog beneath it. removeDialog, closeAll, removeAllDialog and
 * exitAllDialog tear stacks down to different degrees, and of these only exitAllDialog drops the
 * Activity's map entry. Every method catches exceptions, prints them and returns normally.
 */
package com.xh.sdk.tools;

import android.app.Activity;

import com.xh.sdk.dialog.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public final class DialogStack {

	/**
	 * Keys are the Activity objects themselves; an entry is created lazily by addDialog and
	 * removed only by exitAllDialog.
	 */
	private static Map<Activity, Stack<BaseDialog>> activityStackHashMap = new HashMap<>();

	public static void addDialog(Activity activity, BaseDialog dialog) {
		synchronized (DialogStack.class) {
			Stack<BaseDialog> list = null;
			try {
				list = getDialogList(activity, true);
				if (list == null)
					return;

				if (dialog == null)
					return;
				// Pushing a dialog that is already stacked does nothing, so a dialog never appears
				// twice in one stack.
				if (list.contains(dialog)) {
					return;
				}

				// Dismissing the visible top before pushing keeps one dialog on screen; the hidden
				// one stays on the stack for showPrevious.
				if (list.size() > 0) {
					BaseDialog peek = list.peek();
					if (peek != null && peek.isShowing()) {
						peek.dismiss();
					}
				}

				list.push(dialog);
				BaseDialog peek = list.peek();

				peek.refreshData();
				peek.show();
			} catch (Exception E) {
				E.printStackTrace();
			}
		}
	}



	public static void closeAll(Activity activity) {
		try {
			Stack<BaseDialog> list = getDialogList(activity);
			if (list == null || list.size() == 0)
				return;
			// Only the top is dismissed, since addDialog keeps the lower dialogs hidden. The stack
			// is then emptied, but its map entry stays.
			BaseDialog peek = list.peek();
			peek.dismiss();
			removeAllDialog(activity);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void exitAllDialog(Activity activity) {
		synchronized (DialogStack.class) {

			try {
				Stack<BaseDialog> list = getDialogList(activity);
				if (list != null) {
					// Iteration runs from the bottom of the stack to the top, dismissing and
					// removing each dialog until the stack is empty.
					Iterator<BaseDialog> iterator = list.iterator();
					while (iterator.hasNext()) {
						iterator.next().dismiss();
						iterator.remove();
					}
					activityStackHashMap.remove(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static BaseDialog getCurDialog(Activity activity) {
		BaseDialog BaseDialog = null;
		try {
			Stack<BaseDialog> list = getDialogList(activity);
			if (list == null)
				return null;

			if (list.empty())
				return null;

			BaseDialog = list.peek();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return BaseDialog;
	}

	/**
	 * Returns the live stack, not a copy, or null if no dialog was ever added for this Activity.
	 */
	public static Stack<BaseDialog> getDialogList(Activity activity) {
		return getDialogList(activity, false);
	}

	private static Stack<BaseDialog> getDialogList(Activity activity,
			boolean createNew) {
		Stack<BaseDialog> list = null;
		try {
			list = activityStackHashMap.get(activity);

			if (list == null && createNew) {
				list = new Stack<>();
				activityStackHashMap.put(activity, list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void removeAllDialog(Activity activity) {
		synchronized (DialogStack.class) {
			Stack<BaseDialog> list = null;
			try {
				list = getDialogList(activity);
				if (list == null)
					return;

				list.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeDialog(Activity activity, BaseDialog dialog) {
		synchronized (DialogStack.class) {

			try {
				Stack<BaseDialog> list = getDialogList(activity);
				if (list == null)
					return;

				if (dialog == null)
					return;

				// Removing a dialog from the middle of the stack shows no other dialog;
				// showPrevious is what pops the top and reveals the next one.
				if (list.contains(dialog)) {
					list.remove(dialog);
					dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showPrevious(Activity activity) {
		try {
			Stack<BaseDialog> list = getDialogList(activity);
			if (list == null)
				return;

			if (list.empty())
				return;

			BaseDialog peek = list.peek();
			if (peek == null)
				return;
			// Either way the top is popped and the new top shown, but refreshData runs on it only
			// when the popped dialog had been visible. Example: stack [A, B] with B showing, so B
			// is dismissed and removed, then A.refreshData() and A.show() run.
			if (peek.isShowing()) {
				peek.dismiss();
				list.remove(peek);
				if (list.size() <= 0)
					return;

				peek = list.peek();
				peek.refreshData();
			} else {
				peek.dismiss();
				list.remove(peek);

				if (list.size() <= 0)
					return;

				peek = list.peek();
			}
			peek.show();
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	public static void startDialog(Activity activity,
			Class<? extends BaseDialog> dialogClz) {
		startDialog(activity, dialogClz, false);
	}

	public static void startDialog(Activity activity,
			Class<? extends BaseDialog> dialogClz, Map<String, Object> extraMap) {
		startDialog(activity, dialogClz, extraMap, false);
	}

	public static void startDialog(Activity activity,
			Class<? extends BaseDialog> dialogClz, Map<String, Object> extraMap,
			boolean dismissPrevious) {
		try {
			BaseDialog newInstance = null;

			// The dialog class needs a public constructor taking exactly one Activity. Otherwise
			// the lookup throws, the exception is printed and nothing is shown.
			Constructor<?> constructor = dialogClz
					.getConstructor(new Class[] { Activity.class });
			newInstance = (BaseDialog) constructor
					.newInstance(new Object[] { activity });

			// With dismissPrevious, the current top is only dismissed, not popped, and this method
			// itself does not push the new instance onto the stack.
			BaseDialog dialog = getCurDialog(activity);
			if (dialog != null && dismissPrevious) {
				dialog.dismiss();
			}

			newInstance.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startDialog(Activity activity,
			Class<? extends BaseDialog> dialogClz, boolean dismissPrevious) {
		startDialog(activity, dialogClz, null, dismissPrevious);
	}
}
