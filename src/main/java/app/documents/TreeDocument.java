package app.documents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public class TreeDocument extends Document {
    private final Context context;
    private final Uri uri;

    public TreeDocument(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Document[] listFiles() {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        List<Document> documents = new ArrayList<>();
        try (Cursor cursor = query(childrenUri, DocumentsContract.Document.COLUMN_DOCUMENT_ID)) {
            while (cursor != null && cursor.moveToNext()) {
                documents.add(new TreeDocument(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
            }
        }
        return documents.toArray(new Document[0]);
    }

    @Override
    public String getName() {
        try (Cursor cursor = query(uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    private Cursor query(Uri queryUri, String column) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(queryUri, new String[] {column}, (Bundle) null, null);
    }
}
