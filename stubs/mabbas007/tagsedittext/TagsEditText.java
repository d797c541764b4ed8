// Stand-in for mabbas007.tagsedittext.TagsEditText (TagsEditText library), which is not served
// here. Not the real library: a small working replacement that keeps its tags as plain text
// instead of drawing them as chips.
package mabbas007.tagsedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An EditText whose text is a list of tags. Tags are separated by white space, or, once
 * setTagsWithSpacesEnabled(true) is called, by commas (so a tag may then contain spaces). A tag
 * counts as finished when a separator follows it; the IME action (for example Done) finishes the
 * text being typed.
 *
 * <p>The listener hears about finished tags: onTagDeleted for each finished tag that is gone from
 * the text (deleting the separator after a tag unfinishes it, which counts as deleting it), then
 * onTagsChanged with all finished tags, whenever the finished tags change.
 */
public class TagsEditText extends AppCompatEditText {

    private TagsEditListener listener;
    private boolean spacesAllowed;
    private List<String> finishedTags = new ArrayList<>();
    private boolean notifying = true;

    public TagsEditText(Context context) {
        super(context);
        init();
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub attrs only reaches the standard EditText attributes, and tags always appear
        // as plain text; the library also reads its own tag attributes, such as tag styling, from
        // attrs.
        init();
    }

    public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        finishedTags = split(textString(), false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tagsMayHaveChanged(s.toString());
            }
        });
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    /**
     * With true, tags are separated by commas and may contain spaces; with false (the default),
     * tags are separated by white space, and setTags removes the spaces inside the tags it is
     * given (for example "Art History" becomes "ArtHistory").
     */
    public void setTagsWithSpacesEnabled(boolean enabled) {
        spacesAllowed = enabled;
        finishedTags = split(textString(), false);
    }

    /**
     * Returns every tag in the text, in order: the finished ones and, at the end, the text being
     * typed, if any.
     */
    public List<String> getTags() {
        return split(textString(), true);
    }

    /**
     * Replaces the text with these tags, each finished by a separator; empty ones are left out.
     * The listener is told of the change.
     */
    public void setTags(String... tags) {
        setTags(tags, true);
    }

    /**
     * Replaces the text with these tags, each finished by a separator; empty ones are left out.
     *
     * @param notifyListener whether the listener is told of the change (onTagDeleted for tags
     *                       no longer there, onTagsChanged)
     */
    public void setTags(String[] tags, boolean notifyListener) {
        StringBuilder text = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                String clean = clean(tag);
                if (!clean.isEmpty()) {
                    text.append(clean).append(spacesAllowed ? ", " : " ");
                }
            }
        }
        boolean wasNotifying = notifying;
        notifying = notifyListener;
        try {
            setText(text);
            setSelection(length());
        } finally {
            notifying = wasNotifying;
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        String text = textString();
        List<String> all = split(text, true);
        if (all.size() > split(text, false).size()) {
            // The text being typed becomes a finished tag.
            append(spacesAllowed ? ", " : " ");
        }
        super.onEditorAction(actionCode);
        if (listener != null) {
            listener.onEditingFinished();
        }
    }

    private void tagsMayHaveChanged(String text) {
        List<String> now = split(text, false);
        if (now.equals(finishedTags)) {
            return;
        }
        List<String> gone = new ArrayList<>(finishedTags);
        for (String tag : now) {
            gone.remove(tag);
        }
        finishedTags = now;
        if (notifying && listener != null) {
            for (String tag : gone) {
                listener.onTagDeleted(tag);
            }
            listener.onTagsChanged(Collections.unmodifiableList(new ArrayList<>(now)));
        }
    }

    /** The tags in {@code text}; the unfinished last piece only when {@code withUnfinished}. */
    private List<String> split(String text, boolean withUnfinished) {
        List<String> tags = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (spacesAllowed ? c == ',' : Character.isWhitespace(c)) {
                addTag(tags, text.substring(start, i));
                start = i + 1;
            }
        }
        if (withUnfinished) {
            addTag(tags, text.substring(start));
        }
        return tags;
    }

    private void addTag(List<String> tags, String piece) {
        String tag = piece.trim();
        if (!tag.isEmpty()) {
            tags.add(tag);
        }
    }

    private String clean(String tag) {
        if (tag == null) {
            return "";
        }
        return spacesAllowed ? tag.replace(",", "").trim() : tag.replaceAll("\\s+", "");
    }

    private String textString() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * Told about changes to the finished tags and the end of editing.
     */
    public interface TagsEditListener {

        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();

        void onTagDeleted(String tag);
    }
}
