/*
 * The draft of a new community post, either a vote post with a list of options or a post that
 * carries photos, plus text, an anonymous flag and an optional label. The screen fills it through
 * chained setters and may pass it between components as a Parcelable. getErrorMessage checks the
 * draft before sending, and setRequestParam turns it into name/value pairs, encoding the label,
 * vote options and photos as JSON array strings.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.model.bean.common.MediaBean;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.protocol.IRequestParam;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPublishRequest implements Parcelable, IRequestParam {

    private PostLabelBean postLabel;

    private int type;
    /**
     * Defaults to the empty string, so a new request still sends a content parameter unless
     * setContent(null) is called.
     */
    private String content = "";
    private int anonymous;

    private List<String> vote;
    private List<MediaBean> photos;

    public PostPublishRequest(int type) {
        this.type = type;
    }

    /**
     * Must read in the same order as writeToParcel; photos are rebuilt through MediaBean.CREATOR,
     * so each comes back as a MediaBean.
     */
    protected PostPublishRequest(Parcel in) {
        postLabel = in.readParcelable(PostLabelBean.class.getClassLoader());
        type = in.readInt();
        content = in.readString();
        anonymous = in.readInt();
        vote = in.createStringArrayList();
        photos = in.createTypedArrayList(MediaBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(postLabel, flags);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(anonymous);
        dest.writeStringList(vote);
        dest.writeTypedList(photos);
    }

    public static final Creator<PostPublishRequest> CREATOR = new Creator<PostPublishRequest>() {
        @Override
        public PostPublishRequest createFromParcel(Parcel in) {
            return new PostPublishRequest(in);
        }

        @Override
        public PostPublishRequest[] newArray(int size) {
            return new PostPublishRequest[size];
        }
    };

    public PostLabelBean getPostLabel() {
        return postLabel;
    }

    public PostPublishRequest setPostLabel(PostLabelBean postLabel) {
        this.postLabel = postLabel;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PostPublishRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public PostPublishRequest setAnonymous(int anonymous) {
        this.anonymous = anonymous;
        return this;
    }

    public int getType() {
        return type;
    }

    public PostPublishRequest setType(int type) {
        this.type = type;
        return this;
    }

    public List<String> getVote() {
        return vote;
    }

    public PostPublishRequest setVote(List<String> vote) {
        this.vote = vote;
        return this;
    }

    public List<MediaBean> getPhotos() {
        return photos;
    }

    public PostPublishRequest setPhotos(List<MediaBean> photos) {
        this.photos = photos;
        return this;
    }

    @Override
    public void setRequestParam(ArrayList<NameValuePair> requestParams) {
        requestParams.add(new NameValuePair("type", String.valueOf(type)));
        if (content != null) {
            requestParams.add(new NameValuePair("content", content));
        }

        requestParams.add(new NameValuePair("anonymous", String.valueOf(anonymous)));

        // The single label is wrapped in a one-element array; if its JSON is null the value sent
        // is "[]", and on a JSONException no label parameter is added.
        if (postLabel != null) {
            JSONArray array;
            try {
                array = new JSONArray();
                JSONObject json = postLabel.getJson();
                if (json != null) {
                    array.put(json);
                }
                String value = array.toString();
                requestParams.add(new NameValuePair("label", value));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // type 1 is a vote post, anything else carries photos
        if (type == 1) {
            // Each option becomes an object with a content key, e.g. ["A","B"] gives
            // [{"content":"A"},{"content":"B"}].
            if (vote != null) {
                JSONArray array = null;
                try {
                    array = new JSONArray();
                    for (String item : vote) {
                        JSONObject object = new JSONObject();
                        object.put("content", item);
                        array.put(object);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    // Nulling the array on failure means a partly built list is never sent; the
                    // vote parameter is dropped instead.
                    array = null;
                }

                if (array != null) {
                    String voteJson = array.toString();
                    requestParams.add(new NameValuePair("vote", voteJson));
                }
            }
        } else {
            // Photos whose JSON is null are skipped, and an empty list still sends "[]".
            if (photos != null) {
                JSONArray array = new JSONArray();
                for (MediaBean item : photos) {
                    JSONObject object = item.getJsonObject();
                    if (object != null) {
                        array.put(object);
                    }
                }
                String photosJson = array.toString();
                if (photosJson != null) {
                    requestParams.add(new NameValuePair("photo", photosJson));
                }
            }
        }
    }

    public String getLabelJson() {
        String json = "";
        return json;
    }
    public String getVoteJson() {
        String json = "";
        return json;
    }
    public String getPhotosJson() {
        String json = "";
        return json;
    }

    /**
     * Returns null when the draft may be sent, otherwise a localized message for the first problem
     * found.
     */
    public String getErrorMessage() {
        String message = null;
        switch (type) {
            case 0:
                // A type 0 post needs either some text or at least one photo; only both missing is
                // an error.
                if (TextUtils.isEmpty(content) && (photos == null || photos.size() == 0)) {
                    message = App.getResString(R.string.str_empty_content_and_photo);
                }
                break;
            // Every other type needs text and then at least two vote options, e.g. text with one
            // option yields the vote-limit message.
            default:
                if (TextUtils.isEmpty(content)) {
                    message = App.getResString(R.string.str_empty_content);
                } else if (vote == null || vote.size() < 2) {
                    message = App.getResString(R.string.str_vote_limt);
                }
                break;
        }
        return message;
    }
}
