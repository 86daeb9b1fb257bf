// Stand-in for the support library's DefaultItemAnimator under its obfuscated name.
package android.support.v7.widget;

public class aj extends DefaultItemAnimator {
}
