// Stand-in for com.google.firebase.a.c, the Firebase component type (shrunk name) that
// com.google.firebase.internal.a_2 keeps: firebase-common is not served by any registry here, and
// a_2 only stores the reference, so the type is empty.
package com.google.firebase.a;

public class c {
}
