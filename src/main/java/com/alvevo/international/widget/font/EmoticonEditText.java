/*
 * An EditText that lets several listeners follow its text changes. addTextChangeListener collects
 * the listeners in a lazily created list, and the final onTextChanged override calls each one
 * after the default handling, in the order they were added.
 */
package com.alvevo.international.widget.font;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class EmoticonEditText extends EditText {

    /**
     * Stays null until the first listener is added, so text set during construction notifies
     * nobody.
     */
    private List<EmoticonTextChangedListener> textChangedListeners;


    public EmoticonEditText(Context context) {
        this(context, null);
    }

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTextChangeListener(EmoticonTextChangedListener listener) {
        if (textChangedListeners == null) {
            textChangedListeners = new ArrayList<>();
        }

        // Duplicates are allowed, and a listener added twice is called twice.
        textChangedListeners.add(listener);
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (textChangedListeners != null) {
            for (EmoticonTextChangedListener listener : textChangedListeners) {
                listener.onEmoticonTextChanged(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }


    public interface EmoticonTextChangedListener {
        void onEmoticonTextChanged(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
    }
}
