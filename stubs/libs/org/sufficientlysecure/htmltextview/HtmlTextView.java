/*
 * Stand-in for a library no registry here serves: a TextView that shows an HTML string
 * (rendered by android.text.Html) and reports taps on its links (<a href>) to a listener.
 * Only what the app calls: setHtml and setOnClickATagListener.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    private OnClickATagListener onClickATagListener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Renders the HTML and makes its links tappable. A tap goes to the listener first; when there
     * is none or it returns false, the link is opened as a plain URLSpan would (ACTION_VIEW).
     */
    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            String linkText = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ATagSpan(span.getURL(), linkText), start, end, flags);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickATagListener(OnClickATagListener onClickATagListener) {
        this.onClickATagListener = onClickATagListener;
    }

    /**
     * Called when a link is tapped, with the link's visible text and its href (may be null).
     * Returning true means the tap was handled; false lets the view open the link itself.
     */
    public interface OnClickATagListener {
        boolean onClick(View widget, String spannedText, String href);
    }

    private class ATagSpan extends URLSpan {
        private final String linkText;

        ATagSpan(String url, String linkText) {
            super(url);
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {
            if (onClickATagListener != null
                    && onClickATagListener.onClick(widget, linkText, getURL())) {
                return;
            }
            if (getURL() != null) {
                try {
                    super.onClick(widget);
                } catch (RuntimeException ignored) {
                    // No activity can open this link (ActivityNotFoundException).
                }
            }
        }
    }
}
