/*
 * Forwards an accept tap on a follow request row to RequestsAdapter.respond. It passes the
 * requester's id and name, taken from the adapter's requests list at the stored position, along
 * with that position and the row holder.
 */
package app.social.ui;

import android.view.View;

import app.net.RequestAction;

public class RequestAcceptClick implements View.OnClickListener {

    public final int position;
    public final RequestsAdapter adapter;
    public final RequestsAdapter.RequestHolder holder;

    public RequestAcceptClick(RequestsAdapter adapter, int position, RequestsAdapter.RequestHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The request is read at tap time by the bind-time position.
        adapter.respond(adapter.requests.get(position).userId, adapter.requests.get(position).userName, RequestAction.Accept, position, holder);
    }
}
