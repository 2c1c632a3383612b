/*
 * Navigation row with a switch between two languages: off means the left language and on means the
 * right. Both sides must be set before getView. getView inflates the layout once and shows both
 * language names. It then positions the switch from the language LocaleManager reports, and
 * finally attaches a handler that sends the chosen side's code to the listener.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.utils.LocaleManager;

/**
 * This is the language change menu item, a switch between two languages. Toggling the switch
 * notifies the listener with the code of the selected language.
 */
public class ChangeLanguageMenuItem extends BaseMenuItems {

    View mView;
    String mLeftSideLanguageText;
    String mRightSideLanguageText;
    String mLeftSideLanguageCode;
    String mRightSideLanguageCode;
    LanguageChangeListener mLanguageChangeListener;


    public ChangeLanguageMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setLeftSideLanguage(String languageName, String languageCode) {
        mLeftSideLanguageText = languageName;
        mLeftSideLanguageCode = languageCode;
    }

    public void setRightSideLanguage(String languageName, String languageCode) {
        mRightSideLanguageText = languageName;
        mRightSideLanguageCode = languageCode;
    }

    public void setLanguageChangeListener(LanguageChangeListener listener) {
        mLanguageChangeListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_switch_item, null);
        }

        if (mView != null) {

            TextView leftTextView = mView.findViewById(R.id.leftSideTitle);
            leftTextView.setText(mLeftSideLanguageText);

            TextView rightTextView = mView.findViewById(R.id.rightSideTitle);
            rightTextView.setText(mRightSideLanguageText);

            Switch languageSwitch = mView.findViewById(R.id.switch2);
            // The switch follows the current app language. For example, with left "en" and right
            // "es", a current language of "es" checks the switch. A code that matches neither side
            // leaves the switch where it was.
            String currentLanguage = LocaleManager.getLanguage(inflater.getContext());

            if (mLeftSideLanguageCode.equals(currentLanguage)) {
                languageSwitch.setChecked(false);
            } else if (mRightSideLanguageCode.equals(currentLanguage)) {
                languageSwitch.setChecked(true);
            }
            // The handler is attached after setChecked, so on the first build setting the initial
            // position reports no change. Each later getView replaces the handler with a fresh
            // one.
            languageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // With no listener set, toggling only moves the switch. With a listener,
                    // turning the switch on sends the right code and turning it off sends the left
                    // code.
                    if (mLanguageChangeListener != null) {
                        if (b) {
                            mLanguageChangeListener.onLanguageChanged(mRightSideLanguageCode);
                        } else {
                            mLanguageChangeListener.onLanguageChanged(mLeftSideLanguageCode);
                        }
                    }
                }
            });

        }

        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.HEADER;
    }

    public interface LanguageChangeListener {
        void onLanguageChanged(String languageCode);
    }
}
