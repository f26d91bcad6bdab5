package app.documents;

import android.net.Uri;

public abstract class Document {
    public abstract Document[] listFiles();

    public abstract String getName();

    public abstract Uri getUri();
}
