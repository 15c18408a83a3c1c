// Stand-in for Firebase Storage's StorageReference (not served here): a path in the storage bucket.
package com.google.firebase.storage;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    @Override
    public String toString() {
        return path;
    }
}
