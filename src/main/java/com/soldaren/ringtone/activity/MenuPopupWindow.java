/*
 * Builds the six-row popup menu shown over RingToneDuoduoActivity. It fills a ListView from
 * parallel text and icon arrays and sends row taps to MenuItemClickListener. Row 0 shows either a
 * login entry or the signed-in user read from preferences, and row 5's label follows the
 * continuous-play setting. MenuTouchListener dismisses the popup on releases above the menu body.
 * openAboutPage and toggleContinuousPlay are the actions for rows 4 and 5.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

import java.io.File;

public class MenuPopupWindow extends PopupWindow {

    /**
     * Label ids by row, filled in the constructor so that row 5 can depend on the setting. It
     * needs as many entries as menuIconIds, because getCount uses the icon array's length.
     */
    private int[] menuTextIds = new int[6];
    /**
     * Icon ids by row. This order fixes the row positions for both the adapter and
     * MenuItemClickListener.
     */
    private int[] menuIconIds = new int[] {R.drawable.icon_menu_user, R.drawable.icon_menu_praise,
                                            R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache,
                                            R.drawable.icon_menu_aboutinfo, R.drawable.icon_menu_continuous_play};
    View contentView;
    private ListView menuList;

    RingToneDuoduoActivity activity;
    /**
     * Holds this popup so row taps can reach activity, openAboutPage and dismiss.
     */
    AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);

    public MenuPopupWindow(RingToneDuoduoActivity activity, boolean isAnimation) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.menu, null);
        menuList = (ListView)contentView.findViewById(R.id.menu_list);

        menuTextIds[0] = R.string.menu_login;
        menuTextIds[1] = R.string.menu_praise;
        menuTextIds[2] = R.string.menu_feedback;
        menuTextIds[3] = R.string.menu_clean_cache;
        menuTextIds[4] = R.string.menu_about;
        // The setting is read only here, so toggling it later does not change this label until a
        // new popup is built.
        menuTextIds[5] = AppInfoUtils.isContinuousPlayEnabled()
                ? R.string.menu_close_continus_play
                : R.string.menu_open_continus_play;

        menuList.setAdapter(new MenuAdapter());
        menuList.setItemsCanFocus(false);
        menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        menuList.setOnItemClickListener(itemClickListener);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true); // true菜单才可获取焦点
        if (isAnimation) {
            setAnimationStyle(R.style.menuPopupStyle);
        }
        // 使返回键能够关闭菜单
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Touches on the whole content view go to MenuTouchListener, which closes the popup when a
        // tap ends above the menu layout.
        contentView.setOnTouchListener(new MenuTouchListener(this));
    }

    /**
     * Adapter over the row arrays. getItem returns the icon id, and getItemId returns the
     * position.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return menuIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
            ImageView menuIcon = (ImageView)view.findViewById(R.id.menu_logos);
            TextView menuText = (TextView)view.findViewById(R.id.menu_item_text);
            // Row 0 shows the login label when no user_uid is stored. Otherwise it shows user_name
            // and a head image.
            if (position == 0) {
                String userUid = PrefsHelper.getStringWithDefault(activity, "user_uid", "");
                if (userUid.equals("")) {
                    menuIcon.setImageResource(menuIconIds[position]);
                    menuText.setText(menuTextIds[position]);
                } else {
                    String userName = PrefsHelper.getStringWithDefault(activity, "user_name", "");
                    String userPlatform = PrefsHelper.getStringWithDefault(activity, "user_platform", "");
                    // The head image is looked for as "<uid>.png" in the cache directory. If it is
                    // absent, an icon is chosen by substring of user_platform, checking qq, then
                    // sina, then renren. With no match, the icon is left as inflated.
                    String headImagePath = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + userUid + ".png";
                    File headImageFile = new File(headImagePath);
                    if (headImageFile.exists()) {
                        Drawable headImage = Drawable.createFromPath(headImagePath);
                        menuIcon.setImageDrawable(headImage);
                    } else if (userPlatform.contains("qq")){
                        menuIcon.setImageResource(R.drawable.qq_normal);
                    } else if (userPlatform.contains("sina")){
                        menuIcon.setImageResource(R.drawable.sina_weibo_normal);
                    } else if (userPlatform.contains("renren")) {
                        menuIcon.setImageResource(R.drawable.renren_normal);
                    }
                    // For a signed-in user the icon is resized to the head-image dimensions,
                    // whichever image was chosen.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) menuIcon.getLayoutParams();
                    param.width = getDimensionSize(R.dimen.menu_user_head_width);
                    param.height = getDimensionSize(R.dimen.menu_user_head_height);
                    menuIcon.setLayoutParams(param);
                    menuText.setText(userName);
                }
            } else {
                menuIcon.setImageResource(menuIconIds[position]);
                menuText.setText(menuTextIds[position]);
            }
            return view;
        }

        /**
         * Converts a dimension resource to whole pixels for the current screen.
         */
        public int getDimensionSize(int id) {
            Resources resources = activity.getResources();
            return resources.getDimensionPixelSize(id);
        }
    }

    final void openAboutPage() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Flips the stored setting and shows a toast with the new state: a true setting becomes false
     * and shows the close message. The row 5 label is not refreshed here.
     */
    final void toggleContinuousPlay() {
        boolean enabled = AppInfoUtils.isContinuousPlayEnabled();
        AppInfoUtils.setContinuousPlayEnabled(!enabled);
        int tips = enabled ?  R.string.continus_play_close : R.string.continus_play_open;
        Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
        if (enabled) {
            // The string passed names the new state: disable when the setting was on, enable when
            // it was off.
            com.umeng.a.f.b(activity, "CONTINUOUS_PLAY_DISABLE");
        } else {
            com.umeng.a.f.b(activity, "CONTINUOUS_PLAY_ENABLE");
        }
    }
}
