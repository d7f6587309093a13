// Stand-in for Firebase Storage's FirebaseStorage: one shared instance handing out the root reference.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final StorageReference root = new StorageReference();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return root;
    }
}
