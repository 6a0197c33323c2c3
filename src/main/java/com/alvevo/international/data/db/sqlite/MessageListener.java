/*
 * Callbacks for changes to message data: one message added or changed, the whole set changed, or a
 * refresh.
 */
package com.alvevo.international.data.db.sqlite;

import com.alvevo.international.model.bean.message.Message;

public interface MessageListener {

    void onMessageAdded(Message message);

    void onMessageChanged(Message message);

    void onDataSetChanged();

    void onRefresh();

}
