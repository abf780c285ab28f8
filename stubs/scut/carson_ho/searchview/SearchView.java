package scut.carson_ho.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Carson_Ho's SearchView (not served here): a back button and a text field; the
 * search key hands the typed text to the listener set with setOnClickSearch.
 */
public class SearchView extends LinearLayout
{
    private a searchListener;
    private b backListener;

    /**
     * Only the back text and the field: Carson_Ho's SearchView also reads its own attributes for
     * hint, text size and colours, and lists past searches under the field.
     */
    public SearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(v -> {
            if (backListener != null) backListener.a();
        });
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("搜索儿歌");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (search && searchListener != null) searchListener.a(input.getText().toString());
            return search;
        });
        addView(back);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnClickSearch(a listener)
    {
        searchListener = listener;
    }

    public void setOnClickBack(b listener)
    {
        backListener = listener;
    }
}
