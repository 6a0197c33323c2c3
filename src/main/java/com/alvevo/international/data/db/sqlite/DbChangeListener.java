/*
 * Implements every MessageListener callback as an empty method, so a subclass can override only
 * the events it needs.
 */
package com.alvevo.international.data.db.sqlite;

import com.alvevo.international.model.bean.message.Message;

public class DbChangeListener implements MessageListener {

    @Override
    public void onMessageAdded(Message message) {

    }

    @Override
    public void onMessageChanged(Message message) {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onRefresh() {

    }
}
