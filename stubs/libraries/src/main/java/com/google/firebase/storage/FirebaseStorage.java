// Stand-in for Firebase Storage (not served here): only names paths; nothing can be downloaded from it.
package com.google.firebase.storage;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
