// Stand-in for Firebase Storage's StorageReference: a handle to the storage root (the app only keeps it).
package com.google.firebase.storage;

public class StorageReference {
}
