/*
 * Shows the members of a shared session twice: as round avatars added to this layout and as rows
 * added to a separate list container, each with controls to grant or revoke a member's control.
 * Member lists arrive as JSON in one of two formats: addUsers reads a "members" array and keys
 * members by token, while addUsersOld reads a "data" array and keys them by numeric id. The
 * admin's version string picks which path may rebuild the views, and once one path has run, the
 * other path ignores later lists. bindViews must supply the list container and slot before any
 * list is shown. Every grant or revoke dialog goes through currentDialog, so at most one is open
 * at a time.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.client.player.DragTouchListener;
import com.zallevan.client.player.TipDialog;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.core.Slot;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthLayout extends LinearLayout {
    /**
     * Set by bindViews together with the slot and user info map; messageHandler is created in
     * every constructor instead.
     */
    private Handler handler, messageHandler;
    private LinearLayout listContainer;
    /**
     * Tokens of controlled members, cleared and refilled by each addUsers rebuild; addUsersOld
     * clears it but never refills it.
     */
    List<String> authorizedTokens = new ArrayList<>();
    /**
     * Numeric ids of controlled members from the old format; only added to, never cleared here.
     */
    List<Integer> authorizedIds = new ArrayList<>();
    /**
     * The dialog currently shown, if any; each show method dismisses it before replacing it, so
     * dialogs never stack.
     */
    private TipDialog currentDialog;
    Slot slot;
    /**
     * Last known control state of this slot's own member; a tip dialog appears only when a rebuilt
     * list changes it.
     */
    private AtomicBoolean controllable = new AtomicBoolean(false);
    private ArrayMap<String, JSONObject> userInfoMap;
    /**
     * Once set, the old-format path (addUsersOld) returns without touching the views; nothing in
     * this class clears it.
     */
    private AtomicBoolean newProtocolHandled = new AtomicBoolean(false);
    /**
     * Once set, the new-format path (addUsers) returns early; like newProtocolHandled, it is never
     * cleared here.
     */
    private AtomicBoolean oldProtocolHandled = new AtomicBoolean(false);

    public AuthLayout(Context context) {
        super(context);
        // Bound to the main looper, so posted member lists are delivered on the UI thread whatever
        // thread calls sendSlot or sendSlotOld.
        messageHandler = new ControlHandler(this, Looper.getMainLooper());
    }

    public AuthLayout(Context context, AttributeSet set) {
        super(context, set);
        messageHandler = new ControlHandler(this, Looper.getMainLooper());
    }

    public AuthLayout(Context context, AttributeSet set, int i) {
        super(context, set, i);
        messageHandler = new ControlHandler(this, Looper.getMainLooper());
    }

    /**
     * Posts the JSON to messageHandler instead of touching views directly, so callers on any
     * thread are safe for the UI.
     */
    public void sendSlot(JSONObject content) {
        LogFacade.logInfo("AuthLayout", "send MESSAGE_SLOT");
        messageHandler.obtainMessage(65280, content)
                .sendToTarget();
    }

    /**
     * Posts under a different message code from sendSlot; addUsers also calls this to re-post
     * content that has no "members" array.
     */
    public void sendSlotOld(JSONObject content) {
        LogFacade.logInfo("AuthLayout", "send MESSAGE_SLOT_OLD");
        messageHandler.obtainMessage(65297, content)
                .sendToTarget();
    }

    /**
     * Rebuilds both views from an old-format "data" array, but only when the admin's version is
     * below the threshold and the new path has not run yet. It does nothing if listContainer or
     * the content is null.
     */
    public void addUsersOld(JSONObject content) {
        LogFacade.logInfo("AuthLayout", "addUsersOld");
        if (listContainer == null || content == null) {
            return;
        }
        // Once addUsers has rebuilt the views, old-format lists are ignored, so the two formats
        // never overwrite each other.
        if (newProtocolHandled.get()){
            LogFacade.logInfo("AuthLayout", "handle slot new , no handle");
            return;
        }
        JSONArray userArray = content.optJSONArray("data");

        final int len = userArray == null ? 0 : userArray.length();
        // Defaults to the new protocol when there is no admin or the admin's version cannot be
        // parsed, which makes this method return without changes.
        boolean isNewProtocalVersion = true;
        // only the first admin decides; a version code below 22115 means the old protocol
        for (int i = 0; i < len; i++) {
            JSONObject userObject = userArray.optJSONObject(i);
            boolean isAdmin = userObject.optBoolean("admin");
            String adminFeature = userObject.optString("authFeature");
            if (isAdmin) {
                String version = userObject.optString("version");
                int versionCode = -1;
                try {
                    // Dots are removed before parsing, so "2.2.1" becomes 221 and counts as old,
                    // while "2.21.15" becomes 22115 and counts as new; a missing or non-numeric
                    // version leaves -1.
                    versionCode = Integer.valueOf(version.replace(".", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                LogFacade.logInfo("AuthLayout", "admin versionCode is " + versionCode);
                if (-1 != versionCode && versionCode < 22115) {
                    isNewProtocalVersion = false;
                }
                break;
            }
        }

        // A new-version admin leaves the current views as they are, because addUsers handles that
        // case.
        if (isNewProtocalVersion) {
            LogFacade.logInfo("AuthLayout", "=======admin is new version return =======");
            return;
        } else {
            // Marks the old path as used, which makes addUsers ignore later lists, and then clears
            // every view, tag and token before rebuilding.
            oldProtocolHandled.set(true);
            LogFacade.logInfo("AuthLayout", "addUsersOld reset all views");
            authorizedTokens.clear();
            listContainer.removeAllViews();
            removeAllViews();
            setTag(null);
            setTag(R.id.key_animation, false);
            // An empty list hides the layout, and so does a list of exactly one entry when this
            // slot is the admin; otherwise the layout is shown.
            if (userArray == null || userArray.length() == 0) {
                LogFacade.logInfo("AuthLayout", "empty handle");
                setVisibility(View.GONE);
            } else {
                if (slot == null) {
                    setVisibility(View.VISIBLE);
                } else {
                    if (slot.admin && 1 == userArray.length()) {
                        LogFacade.logInfo("AuthLayout", "empty handle");
                        setVisibility(View.GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
            }
        }

        LogFacade.logInfo("AuthLayout", "addUsersOld userArray = " + userArray.toString());
        final int count = userArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject userObject = userArray.optJSONObject(i);
            if (userObject == null) {
                continue;
            }
            int middleID = userObject.optInt("id");
            boolean isAdmin = userObject.optBoolean("admin");
            // The control flag is read as a string, so only the exact text "true" marks a member
            // as controlled; a missing flag counts as "false".
            boolean isControlled = "true".equals(userObject.optString("control", "false"));
            int uid = userObject.optInt("uid");

            View neighborItemView = View.inflate(getContext(), R.layout.view_circle_item_user, null);
            // Both the avatar and the row are tagged with the member's uid, while their click
            // handlers use the separate "id" field.
            neighborItemView.setTag(uid);
            TextView neighborNameView = neighborItemView.findViewById(R.id.user_name);
            ImageView neighborPhotoView = neighborItemView.findViewById(R.id.user_photo);
            neighborPhotoView.setImageResource(Utils.getDefaultAvatarRes(getContext()));
            TextView neighborStatusView = neighborItemView.findViewById(R.id.user_status);
            Resources resources = getContext().getResources();
            int color = resources.getColor(R.color.un_auth_color);
            neighborStatusView.setText(isAdmin ? R.string.user_anchor_text : R.string.user_audience_text);
            neighborStatusView.setTextColor(isAdmin ? getResources().getColor(R.color.anchor_color) : Color.WHITE);
            LogFacade.logInfo("AuthLayout", "==========addUsersOld setControllable=======" + isControlled);
            // Only the entry whose uid matches this slot's user id updates the input control
            // state; an admin slot is always made controllable.
            if (slot.userId.equals(String.valueOf(uid))) {
                AcsInputEx.setControllable(slot.admin ? true : isControlled);
            }
            if (isControlled) {
                color = resources.getColor(R.color.auth_color);
                if (!isAdmin) {
                    neighborStatusView.setText(R.string.user_authorized_text);
                }
                // The contains check keeps ids from repeating, because this list survives
                // rebuilds.
                if (!authorizedIds.contains(middleID)) {
                    authorizedIds.add(middleID);
                }
            }
            // Only non-admin avatars are tinted, using the controlled or uncontrolled colour; from
            // API 21 the view tint list is used, and below that the background drawables are
            // tinted directly.
            if (!isAdmin) {
                if (Build.VERSION.SDK_INT >= 21) {
                    neighborPhotoView.setBackgroundTintList(ColorStateList.valueOf(color));
                    neighborStatusView.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    DrawableCompat.setTint(neighborStatusView.getBackground(), color);
                    DrawableCompat.setTint(neighborPhotoView.getBackground(), color);
                }
            }
            // Every member gets the same name string resource; the dialogs later read the text
            // back from the view.
            String addNameText = getContext().getString(R.string.user_name_text);
            neighborNameView.setText(addNameText);
            // The click handlers capture the member's "id" value, not the uid, and the dialogs
            // pass that value on.
            final int finalUid = middleID;
            final boolean finalIsAdmin = isAdmin;
            final boolean finalIsControlled = isControlled;
            neighborItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalIsAdmin) {
                        return;
                    }
                    if (finalIsControlled) {
                        CharSequence removeNameText = neighborNameView.getText();
                        showUnAuthDialogById(finalUid, removeNameText.toString());
                    } else {
                        CharSequence addNameText = neighborNameView.getText();
                        showAuthDialogById(finalUid, addNameText.toString());
                    }
                }
            });
            neighborItemView.setOnTouchListener(new DragTouchListener(false, this));
            addView(neighborItemView);
            // Stored again on each pass, so the layout's tag always ends up holding the last
            // content that was drawn.
            setTag(content);
            LogFacade.logInfo("AuthLayout", "addUsersOld add = " + finalUid);

            // The matching row in listContainer has two buttons: one opens the grant dialog and
            // the other opens the revoke dialog, both for the same id.
            View userItemView = View.inflate(getContext(), R.layout.view_item_user, null);
            userItemView.setTag(uid);
            ImageView photoView = userItemView.findViewById(R.id.user_photo);
            TextView nameView = userItemView.findViewById(R.id.user_name);
            TextView authView = userItemView.findViewById(R.id.auth_user);
            TextView unAuthView = userItemView.findViewById(R.id.un_auth_user);
            nameView.setText(addNameText);

            photoView.setImageResource(Utils.getDefaultAvatarRes(getContext()));
            authView.setOnClickListener(new TryClickListener(finalUid, nameView));
            unAuthView.setOnClickListener(new UnAuthClickListener(finalUid, nameView));
            // When the row is this slot's own member (its id matches a non-zero slot.id) and its
            // control state differs from the cached one, the cache is updated first, so the tip
            // dialog shows the new state.
            if (finalIsControlled != controllable.get() && finalUid == slot.id && slot.id != 0) {
                LogFacade.logInfo("AuthLayout", "showTipDialog");
                controllable.set(finalIsControlled);
                showAudienceTipDialog(nameView.getText().toString());
            }
            // Only the button for the opposite action is shown: controlled members get revoke,
            // others get grant.
            if (finalIsControlled) {
                unAuthView.setVisibility(View.VISIBLE);
                authView.setVisibility(View.GONE);
            } else {
                unAuthView.setVisibility(View.GONE);
                authView.setVisibility(View.VISIBLE);
            }
            // Admin rows are added but hidden, so listContainer still holds one child per member.
            if (isAdmin) {
                userItemView.setVisibility(View.GONE);
            } else {
                userItemView.setVisibility(View.VISIBLE);
            }
            listContainer.addView(userItemView);
            LogFacade.logInfo("AuthLayout", "addUsersOld add = " + finalUid + "complete");
        }
    }

    /**
     * Rebuilds both views from a new-format "members" array, keyed by token. Content without that
     * array is sent back through sendSlotOld so addUsersOld can handle it. An old-version admin,
     * or an earlier old-format rebuild, leaves the views unchanged.
     */
    public void addUsers(JSONObject content) {
        LogFacade.logInfo("AuthLayout", "addUsers");
        if (listContainer == null || content == null) {
            return;
        }
        JSONArray userArray = content.optJSONArray("members");
        // A missing "members" array means the old format; re-posting it makes addUsersOld run
        // later from the message queue instead of in this call.
        if (userArray == null) {
            LogFacade.logInfo("AuthLayout", "add old");
            sendSlotOld(content);
            return;
        } else if (oldProtocolHandled.get()){
            LogFacade.logInfo("AuthLayout", "handle slot old , no handle");
            return;
        }

        final int len = userArray.length();
        boolean isNewProtocalVersion = true;
        // only the first admin decides; a version code below 22115 means the old protocol
        for (int i = 0; i < len; i++) {
            JSONObject userObject = userArray.optJSONObject(i);
            boolean isAdmin = userObject.optBoolean("admin");
            if (isAdmin) {
                String version = userObject.optString("version");
                int versionCode = -1;
                try {
                    versionCode = Integer.valueOf(version.replace(".", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                LogFacade.logInfo("AuthLayout", "admin versionCode is " + versionCode);
                if (-1 != versionCode && versionCode < 22115) {
                    isNewProtocalVersion = false;
                }
                break;
            }
        }

        // Here the version check works the other way round from addUsersOld: only a new-version
        // admin, or no decidable admin, lets this path rebuild and claim the views.
        if (isNewProtocalVersion) {
            newProtocolHandled.set(true);
            LogFacade.logInfo("AuthLayout", "reset all views");
            authorizedTokens.clear();
            listContainer.removeAllViews();
            removeAllViews();
            setTag(null);
            setTag(R.id.key_animation, false);
            if (userArray == null || userArray.length() == 0) {
                LogFacade.logInfo("AuthLayout", "empty handle");
                setVisibility(View.GONE);
            } else {
                if (slot == null) {
                    setVisibility(View.VISIBLE);
                } else {
                    if (slot.admin && 1 == userArray.length()) {
                        LogFacade.logInfo("AuthLayout", "empty handle");
                        setVisibility(View.GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }
                }
            }
        } else {
            LogFacade.logInfo("AuthLayout", "=======admin not new version return =======");
            return;
        }

        LogFacade.logInfo("AuthLayout", "addUsers userArray = " + userArray.toString());
        final int count = userArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject userObject = userArray.optJSONObject(i);
            if (userObject == null) {
                continue;
            }
            String addToken = userObject.optString("token");
            boolean isAdmin = userObject.optBoolean("admin");
            JSONObject permissionsObject = userObject.optJSONObject("permissions");
            // Admins always count as controlled; anyone else only when permissions.control equals
            // 1, so a missing permissions object means not controlled.
            boolean isControlled = isAdmin || (permissionsObject != null && 1 == permissionsObject.optInt("control", 0));
            final int uid = userObject.optInt("uid");
            View neighborItemView = View.inflate(getContext(), R.layout.view_circle_item_user, null);
            neighborItemView.setTag(uid);
            TextView neighborNameView = neighborItemView.findViewById(R.id.user_name);
            ImageView neighborPhotoView = neighborItemView.findViewById(R.id.user_photo);
            neighborPhotoView.setImageResource(Utils.getDefaultAvatarRes(getContext()));
            TextView neighborStatusView = neighborItemView.findViewById(R.id.user_status);
            Resources resources = getContext().getResources();
            int color = resources.getColor(R.color.un_auth_color);
            neighborStatusView.setText(isAdmin ? R.string.user_anchor_text : R.string.user_audience_text);
            neighborStatusView.setTextColor(isAdmin ? getResources().getColor(R.color.anchor_color) : Color.WHITE);
            LogFacade.logInfo("AuthLayout", "==========setControllable=======" + isControlled);
            if (slot.userId.equals(String.valueOf(uid))) {
                AcsInputEx.setControllable(slot.admin ? true : isControlled);
            }
            if (isControlled) {
                color = resources.getColor(R.color.auth_color);
                if (!isAdmin) {
                    neighborStatusView.setText(R.string.user_authorized_text);
                }
                // Controlled tokens are added without a duplicate check; this is safe here only
                // because the list was cleared at the start of the rebuild.
                authorizedTokens.add(addToken);
            }
            if (!isAdmin) {
                if (Build.VERSION.SDK_INT >= 21) {
                    neighborPhotoView.setBackgroundTintList(ColorStateList.valueOf(color));
                    neighborStatusView.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    DrawableCompat.setTint(neighborStatusView.getBackground(), color);
                    DrawableCompat.setTint(neighborPhotoView.getBackground(), color);
                }
            }
            String addNameText = getContext().getString(R.string.user_name_text);
            neighborNameView.setText(addNameText);
            final String finalAddToken = addToken;
            final boolean finalIsAdmin = isAdmin;
            final boolean finalIsControlled = isControlled;
            neighborItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalIsAdmin) {
                        return;
                    }
                    if (finalIsControlled) {
                        CharSequence removeNameText = neighborNameView.getText();
                        showUnAuthDialogByToken(finalAddToken, removeNameText.toString());
                    } else {
                        CharSequence addNameText = neighborNameView.getText();
                        showAuthDialog(finalAddToken, addNameText.toString());
                    }
                }
            });
            neighborItemView.setOnTouchListener(new DragTouchListener(false, this));
            addView(neighborItemView);
            setTag(content);
            LogFacade.logInfo("AuthLayout", "addUsers add = " + finalAddToken);

            View userItemView = View.inflate(getContext(), R.layout.view_item_user, null);
            userItemView.setTag(uid);
            ImageView photoView = userItemView.findViewById(R.id.user_photo);
            TextView nameView = userItemView.findViewById(R.id.user_name);
            TextView authView = userItemView.findViewById(R.id.auth_user);
            TextView unAuthView = userItemView.findViewById(R.id.un_auth_user);
            nameView.setText(addNameText);

            photoView.setImageResource(Utils.getDefaultAvatarRes(getContext()));
            authView.setOnClickListener(new ConfirmInputClickListener(finalAddToken, nameView));
            unAuthView.setOnClickListener(new AuthClickListener(finalAddToken, nameView));
            // Here this slot's own row is matched by token, but the tip is still skipped when
            // slot.id is 0.
            if (finalIsControlled != controllable.get() && finalAddToken.equals(slot.token) && slot.id != 0) {
                LogFacade.logInfo("AuthLayout", "showTipDialog");
                controllable.set(finalIsControlled);
                showAudienceTipDialog(nameView.getText().toString());
            }
            if (finalIsControlled) {
                unAuthView.setVisibility(View.VISIBLE);
                authView.setVisibility(View.GONE);
            } else {
                unAuthView.setVisibility(View.GONE);
                authView.setVisibility(View.VISIBLE);
            }
            if (isAdmin) {
                userItemView.setVisibility(View.GONE);
            } else {
                userItemView.setVisibility(View.VISIBLE);
            }
            listContainer.addView(userItemView);
            LogFacade.logInfo("AuthLayout", "addUsers add = " + finalAddToken + "complete");
        }
    }

    /**
     * Must run before addUsers or addUsersOld: without a list container they return early, and the
     * member loops read slot fields for every entry.
     */
    public void bindViews(Handler callbackHandler, LinearLayout listContainer, Slot slot, ArrayMap<String, JSONObject> info) {
        this.handler = callbackHandler;
        this.listContainer = listContainer;
        this.slot = slot;
        this.userInfoMap = info;
    }

    /**
     * Toggles every child except the first between shown and faded-out, based on the boolean under
     * R.id.key_animation; a missing tag counts as false. Each call flips the tag, so calls
     * alternate: after a rebuild sets it to false, the first call fades the children out and the
     * next fades them back in.
     */
    final void animateChildren() {
        if (getChildCount() < 1) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // A 1-to-1 alpha animation on the layout itself changes nothing visible; it only serves as
        // the anchor that the child animations are chained to.
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1.0F, 1F));
        // The loop starts at index 1, so the first child is never faded or hidden.
        for (int i = 1; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // Fade-in path: each child is made visible when its animation starts (unless it was
            // cancelled first), then fades from 0.3 to 1 over 300 ms.
            if (getTag(R.id.key_animation) != null && (boolean) getTag(R.id.key_animation)) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "alpha", 0.3F, 1F)
                        .setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean isCanceled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isCanceled) {
                            animation.removeAllListeners();
                            return;
                        }
                        child.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        this.isCanceled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The tag flips only at the last child, so every child in this call takes the same
                // branch.
                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, false);
                }
                // Each after() call makes the anchor wait for that child's animation, so all the
                // child fades run together and the anchor plays once they have finished.
                builder.after(objectAnimator);
            } else {
                // Fade-out path: each child fades from 1 to 0.3 and is set to GONE only if its
                // animation ends without being cancelled.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "alpha", 1.0F, 0.3F)
                        .setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    private boolean isCanceled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isCanceled) {
                            animation.removeAllListeners();
                            return;
                        }
                        child.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        this.isCanceled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, true);
                }
                builder.after(objectAnimator);
            }
        }
        animatorSet.start();
    }

    /**
     * Revoke dialog for the old format: it shows the member's name formatted into HTML text and
     * hands the numeric id and this layout to the confirm listener.
     */
    final void showUnAuthDialogById(final int uid, String name) {
        if (currentDialog != null) {
            currentDialog.dismissDialog();
        }
        currentDialog = new TipDialog
                .TipDialogBuilder(getContext())
                .setIcon(R.drawable.ic_bell_white)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setContent(Html.fromHtml(String.format(getResources().getString(R.string.un_auth_label), name)))
                .setCancelText(getResources().getString(R.string.dialog_cancel))
                .setConfirmText(getResources().getString(R.string.dialog_un_auth))
                .setConfirmListener(new RemoveUserIdDialogListener(this, uid))
                .create();
        currentDialog.showDialog();
    }

    /**
     * Confirm-only notice about this slot's own control change; its text depends on controllable,
     * so the caller must update that flag before calling.
     */
    private void showAudienceTipDialog(String name) {
        String title = getResources().getString(R.string.dialog_title);
        Spanned spanned = controllable.get() ? Html.fromHtml(String.format(getResources().getString(R.string.auth_label_audience), name))
                : Html.fromHtml(String.format(getResources().getString(R.string.un_auth_label_audience), name));
        if (currentDialog != null) {
            currentDialog.dismissDialog();
        }
        currentDialog = new TipDialog
                .TipDialogBuilder(getContext())
                .setIcon(R.drawable.ic_bell_white)
                .setConfirmText(getResources().getString(R.string.dialog_know))
                .setTitle(title)
                .setContent(spanned)
                .create();
        currentDialog.showDialog();
    }

    /**
     * Row button for the old format that opens the revoke dialog; it reads the name when clicked,
     * not when the listener is built.
     */
    class UnAuthClickListener implements OnClickListener {
        private int uid;
        private TextView textView;

        public UnAuthClickListener(int uid, TextView textView) {
            this.uid = uid;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            showUnAuthDialogById(uid, textView.getText().toString());
        }
    }

    /**
     * Row button for the old format that opens the grant dialog for the captured id.
     */
    class TryClickListener implements OnClickListener {
        private int uid;
        private TextView textView;

        public TryClickListener(int uid, TextView textView) {
            this.uid = uid;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            showAuthDialogById(uid, textView.getText().toString());
        }
    }

    /**
     * Grant dialog for the old format; it matches the revoke dialog except for the text and the
     * confirm listener type.
     */
    final void showAuthDialogById(final int uid, String name) {
        if (currentDialog != null) {
            currentDialog.dismissDialog();
        }
        currentDialog = new TipDialog
                .TipDialogBuilder(getContext())
                .setIcon(R.drawable.ic_bell_white)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setContent(Html.fromHtml(String.format(getResources().getString(R.string.auth_label), name)))
                .setCancelText(getResources().getString(R.string.dialog_cancel))
                .setConfirmText(getResources().getString(R.string.dialog_auth))
                .setConfirmListener(new AddUserIdDialogListener(this, uid))
                .create();
        currentDialog.showDialog();
    }

    /**
     * Revoke dialog for the new format, identified by token instead of numeric id.
     */
    final void showUnAuthDialogByToken(final String token, String name) {
        if (currentDialog != null) {
            currentDialog.dismissDialog();
        }
        currentDialog = new TipDialog
                .TipDialogBuilder(getContext())
                .setIcon(R.drawable.ic_bell_white)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setContent(Html.fromHtml(String.format(getResources().getString(R.string.un_auth_label), name)))
                .setCancelText(getResources().getString(R.string.dialog_cancel))
                .setConfirmText(getResources().getString(R.string.dialog_un_auth))
                .setConfirmListener(new RemoveUserDialogListener(this, token))
                .create();
        currentDialog.showDialog();
    }

    /**
     * Despite its name, this opens the revoke dialog; addUsers wires it to the row's revoke
     * button.
     */
    class AuthClickListener implements View.OnClickListener {
        private String token;
        private TextView textView;

        public AuthClickListener(String token, TextView textView) {
            this.token = token;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            showUnAuthDialogByToken(token, textView.getText().toString());
        }
    }

    /**
     * Grant dialog for the new format; the confirm listener receives the member's token.
     */
    final void showAuthDialog(String token, String nickname) {
        if (currentDialog != null) {
            currentDialog.dismissDialog();
        }
        currentDialog = new TipDialog
                .TipDialogBuilder(getContext())
                .setIcon(R.drawable.ic_bell_white)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setContent(Html.fromHtml(String.format(getResources().getString(R.string.auth_label), nickname)))
                .setCancelText(getResources().getString(R.string.dialog_cancel))
                .setConfirmText(getResources().getString(R.string.dialog_auth))
                .setConfirmListener(new AddUserDialogListener(this, token))
                .create();
        currentDialog.showDialog();
    }

    /**
     * Wired to the row's grant button in addUsers; it opens the grant dialog by token.
     */
    class ConfirmInputClickListener implements View.OnClickListener {
        private String token;
        private TextView textView;

        public ConfirmInputClickListener(String token, TextView textView) {
            this.token = token;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            showAuthDialog(token, textView.getText().toString());
        }
    }
}
