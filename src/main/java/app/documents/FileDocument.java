package app.documents;

import android.net.Uri;

import java.io.File;

public class FileDocument extends Document {
    private final File file;

    public FileDocument(File file) {
        this.file = file;
    }

    @Override
    public Document[] listFiles() {
        File[] files = file.listFiles();
        if (files == null) {
            return new Document[0];
        }
        Document[] documents = new Document[files.length];
        for (int i = 0; i < files.length; ++i) {
            documents[i] = new FileDocument(files[i]);
        }
        return documents;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }
}
