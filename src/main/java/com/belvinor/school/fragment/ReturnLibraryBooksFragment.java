/*
 * Lists returned library books for the signed-in user, using the same layout and search field as
 * the issued-books screen. Each text change, the clear button and onResume send a request with the
 * search text and the user's entity id and role id. Each successful reply refills bookList in
 * place and pushes it to a LibraryReturnBooksAdapter.
 */
package com.belvinor.school.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belvinor.school.R;
import com.belvinor.school.adapter.LibraryReturnBooksAdapter;
import com.belvinor.school.model.BookModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnLibraryBooksFragment extends Fragment implements ResponseListener<String> {

    /**
     * Shared with the adapter from the adapter's creation, and refilled in place on every good
     * reply.
     */
    private ArrayList<BookModel> bookList = new ArrayList<>();
    private LibraryReturnBooksAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.issued_lirary_books, container, false);
        // Emptying the field goes through onTextChanged, so it also reloads the unfiltered list.
        v.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) v.findViewById(R.id.search_data)).setText("");
            }
        });
        ((EditText) v.findViewById(R.id.search_data)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is sent on every change, one request per keystroke.
                getReturnedBookList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getReturnedBookList("");
        return v;
    }

    private void getReturnedBookList(String bookname) {
        // The request code is passed as a literal. onReqSuccess does not check it, so any success
        // reply is parsed as a book list.
        VolleyManager.makeGetServerRequest(34, RequestDataManager.getAppendedUrlData("/API/ERP/ServiceLibraryReturnedList?", RequestDataManager.getBookSearchData(bookname, ModelManager.getInstance().getUserModel().getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId())), this, true, getActivity(), RequestDataManager.getDefaultHeaders(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return with whatever search text the field holds; on first display
        // this follows the empty-search load in onCreateView.
        if (getView() != null)
            getReturnedBookList(((EditText) getView().findViewById(R.id.search_data)).getText().toString());
    }

    @Override
    public void onReqSuccess(int reqCode, String response) {
        // A reply that comes after the view is gone has nowhere to show; a new view loads again.
        if (getView() == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An errorCode other than 1 leaves the current rows untouched, and a parse error is
            // only logged.
            if (jsonObject.getInt("errorCode") == 1) {
                JSONArray json = jsonObject.getJSONArray("data");
                // Clearing before the loop replaces the old rows instead of appending to them; an
                // empty data array leaves an empty list.
                bookList.clear();
                for (int i = 0; i < json.length(); i++) {
                    bookList.add(new BookModel(json.getJSONObject(i)));
                }
                // The layout manager and adapter are attached to each new view, on its first good
                // reply. Later replies only push new data.
                if (((RecyclerView) getView().findViewById(R.id.recyclerView)).getAdapter() == null) {
                    adapter = new LibraryReturnBooksAdapter(getActivity(),
                            bookList);
                    ((RecyclerView) getView().findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(getActivity()));
                    ((RecyclerView) getView().findViewById(R.id.recyclerView)).setAdapter(adapter);
                } else
                    adapter.updateData(bookList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReqError(int reqCode, VolleyError volleyError) {

    }
}
