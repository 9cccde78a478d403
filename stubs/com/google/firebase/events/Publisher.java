// Stand-in for com.google.firebase.events.Publisher, the Firebase event publisher that
// com.google.firebase.internal.DataCollectionConfigStorage keeps: firebase-common is not served by
// any registry here, and DataCollectionConfigStorage only stores the reference, so the type is empty.
package com.google.firebase.events;

public class Publisher {
}
