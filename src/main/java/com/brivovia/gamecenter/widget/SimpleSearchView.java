/*
 * Wraps an inflated layout holding a text field, a clear button and a go button into a search box
 * that reports to a single OnQueryTextListener. Each edit passes through afterTextChanged, which
 * shows or hides the clear button and notifies the listener. The go button, the keyboard action
 * key and setQuery with submit set to true all lead into onSubmitQuery, each passing a type code;
 * a blank field makes it submit the hint instead. Clearing the field refocuses it and posts a
 * runnable that raises the soft keyboard. onMeasure always passes the layout an exact width,
 * capped by mMaxWidth or by a preferred dimension.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;

import java.lang.reflect.Method;

/**
 * 搜索输入框
 *
 */
public class SimpleSearchView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private OnQueryTextListener mOnQueryTextListener;
    private EditText mSearchSrcText;
    private ImageView mSearchCloseBtn;

    private int mMaxWidth;


    /**
     * Runs later through post in setImeVisibility, on a following pass of the UI thread's message
     * queue rather than inside the click handler. A hide request removes it with removeCallbacks
     * if it has not run yet.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                showSoftInputUnchecked(SimpleSearchView.this, imm, 0);
            }
        }
    };

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.simple_search_view, this, true);
        mSearchSrcText = (EditText) findViewById(R.id.search_src_text);
        // GlobalVars.currentLanguage must be non-null here, or equals throws. Only "ar"
        // right-aligns the text; every other language keeps the layout's gravity.
        String mCurrentLanguage = GlobalVars.currentLanguage;
        //判断使用哪个方向阅读
        if (mCurrentLanguage.equals("ar")) {
            mSearchSrcText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // This view is both the editor action listener and the text watcher, so every keyboard
        // action and every edit in the field reaches the callbacks below.
        mSearchSrcText.setOnEditorActionListener(this);
        mSearchSrcText.addTextChangedListener(this);

        mSearchCloseBtn = (ImageView) findViewById(R.id.search_close_btn);
        mSearchCloseBtn.setOnClickListener(this);

        findViewById(R.id.search_go_btn).setOnClickListener(this);
    }

    /**
     * Sets the listener for callbacks when the query text is changed or submitted.
     *
     * @param listener the listener for call backs.
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    /**
     * Sets the text in the query box.
     *
     * @param query the query string.
     * @param submit whether to submit the query right now or only update the contents of
     * text field. If true and the query is not empty, a query will be sent to the listener.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcText.setText(query);
        if (query != null) {
            // Places the caret after the last character, so further typing continues the query.
            mSearchSrcText.setSelection(mSearchSrcText.length());
        }
        if (submit && !TextUtils.isEmpty(query)) {

            // Type 2 tells the listener the query arrived through setQuery, as opposed to a user
            // submit (0) or the hint fallback (1).
            onSubmitQuery(2);
        }
    }

    /**
     * Sends the field text to the listener with the caller's type. When the text is empty or only
     * whitespace, the hint is sent instead, type 1 replaces the caller's type, and a stat carrying
     * the hint is recorded. Example: the field holds "   " and the hint is "rpg", so the listener
     * gets onQueryTextSubmit("rpg", 1).
     */
    private void onSubmitQuery(int type) {
        CharSequence query = mSearchSrcText.getText();
        if (query == null || TextUtils.getTrimmedLength(query) <= 0) {
            query = mSearchSrcText.getHint();
            // The stat is recorded even when no listener is set.
            BrivoViaApplication.getInstance().addStat("btn_click_search_key`1``" + query);
            if (mOnQueryTextListener != null) {
                mOnQueryTextListener.onQueryTextSubmit(query.toString(), 1);
            }
        } else {
            if (mOnQueryTextListener != null) {
                mOnQueryTextListener.onQueryTextSubmit(query.toString(), type);
            }
        }
    }

    /**
     * Gets the text in the query field.
     *
     * @return the query string
     */
    public CharSequence getQuery() {
        return mSearchSrcText.getText();
    }

    public void setQueryHint(int resid) {
        mSearchSrcText.setHint(resid);
    }

    public void setQueryHint(CharSequence hint) {
        mSearchSrcText.setHint(hint);
    }

    /**
     * Returns the same EditText as getmSearchSrcText.
     */
    public EditText getSearchSrcText() {
        return mSearchSrcText;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_close_btn) {
            onCloseClicked();
        }
        else if (id == R.id.search_go_btn) {
            onSubmitQuery(0);
            // Submission runs before this stat, so the stat records the raw field text. That text
            // can be empty even when the hint was submitted.
            BrivoViaApplication.getInstance().addStat("btn_search", "search", "", mSearchSrcText.getText().toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action submits once, whatever its actionId (a hardware key only on key
        // down), and returning true consumes it.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            onSubmitQuery(0);
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the text field does not change
        // size when the first character is typed or the last one is removed.
        if (s.length() == 0) {
            mSearchCloseBtn.setVisibility(View.INVISIBLE);
        }
        else {
            mSearchCloseBtn.setVisibility(View.VISIBLE);
        }
        if (mOnQueryTextListener != null) {
            // The listener receives no text and can read it through getQuery.
            mOnQueryTextListener.onTextAfterTextChanged();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Measure width of the text views taking into account the max width
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                if (mMaxWidth > 0) {
                    width = Math.min(mMaxWidth, width);
                }
                break;
            case MeasureSpec.AT_MOST:
                if (mMaxWidth > 0) {
                    width = Math.min(mMaxWidth, width);
                } else {
                    width = Math.min(getPreferredWidth(), width);
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                if (mMaxWidth > 0) {
                    width = mMaxWidth;
                } else {
                    width = getPreferredWidth();
                }
                break;
        }

        // Always EXACTLY, so the children are laid out within the chosen width; the height spec
        // passes through unchanged. Example: AT_MOST 600 px with mMaxWidth 0 and a preferred width
        // of 320 px measures to 320; UNSPECIFIED with mMaxWidth 400 measures to 400.
        final int widthSize = MeasureSpec.EXACTLY;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthSize), heightMeasureSpec);
    }

    private int getPreferredWidth() {
        return getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.abs__search_view_preferred_width);
    }

    /**
     * Clears the query text and shows the soft keyboard.
     */
    public void onCloseClicked() {
        // Setting empty text triggers afterTextChanged, which hides the clear button and notifies
        // the listener before focus moves.
        mSearchSrcText.setText("");

        mSearchSrcText.requestFocus();
        setImeVisibility(true);
    }

    // 显示或隐藏软键盘
    private void setImeVisibility(final boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            // Cancels a pending show, so a hide that follows a show takes effect.
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

    }

    /**
     * Looks up a public method named showSoftInputUnchecked(int, ResultReceiver) on the manager's
     * runtime class and invokes it with the flags and a null receiver. If the lookup or the call
     * throws, it falls back to showSoftInput for the given view, which is the only place the view
     * argument is used.
     */
    private void showSoftInputUnchecked(View view, InputMethodManager imm, int flags) {
        try {
            Method method = imm.getClass().getMethod("showSoftInputUnchecked", int.class,
                    ResultReceiver.class);
            method.setAccessible(true);
            method.invoke(imm, flags, null);
        } catch (Exception e) {
            // Fallback to the public API
            imm.showSoftInput(view, flags);
        }
    }

    /**
     * onQueryTextSubmit receives type 0 for the go button or a keyboard action, 1 when the hint
     * was substituted, and 2 for setQuery. onTextAfterTextChanged fires after every edit, clearing
     * included.
     */
    public static interface OnQueryTextListener {
        public void onQueryTextSubmit(String query, int type);

        public void onTextAfterTextChanged();
    }

    public EditText getmSearchSrcText() {
        return mSearchSrcText;
    }
}
