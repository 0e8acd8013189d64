/*
 * Shows one document row with a question and the document's display text, and starts the document
 * download through DetailDoc when that text is tapped. The bookmark icon in the inflated layout is
 * hidden on every bind.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.utils.DetailDoc;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class DetailDocViewHolder extends RecyclerView.ViewHolder {

    private TextView docQuestionTextView;
    private TextView docAnswerTextView;
    private ImageView bookmarkIcon;


    public DetailDocViewHolder(@NonNull View itemView) {
        super(itemView);
        docQuestionTextView = itemView.findViewById(R.id.textView_view_doc_question);
        docAnswerTextView = itemView.findViewById(R.id.textView_view_doc);
        bookmarkIcon = itemView.findViewById(R.id.imageView_view_doc);
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_holder_v6_detail_doc, container, false);
    }

    public void bind(Doc doc , Activity activity) {
        TextViewUtilsKt.displayIfNotNull( doc.getDocQuestion(), docQuestionTextView);
        TextViewUtilsKt.displayIfNotNull( doc.getDisplayDocumentText(), docAnswerTextView);

        // Only the answer text reacts to taps; any exception thrown by the download is caught and
        // printed, so it does not propagate out of the click handler.
        docAnswerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DetailDoc.downloadMyDoc(doc, activity);
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }
        });
        // GONE frees the icon's space in this row.
        bookmarkIcon.setVisibility(View.GONE);
    }
}
