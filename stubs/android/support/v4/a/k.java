// Stand-in for the support library's Fragment, handing on to android.app.Fragment: each
// framework callback runs the support library's hook, whose default hands on to the framework.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // Creates the fragment's view; null means the fragment has none.
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    // Runs once the activity is created and the fragment's view exists.
    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        c();
    }

    public void c() {
        super.onStart();
    }

    @Override
    public void onResume() {
        s();
    }

    public void s() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        e();
    }

    public void e() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        c(isVisibleToUser);
    }

    public void c(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public l i() {
        return (l) getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public View r() {
        return getView();
    }

    public boolean p() {
        return isVisible();
    }

    public boolean q() {
        return isHidden();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle g() {
        return getArguments();
    }

    // Keeps this instance, with the fields its host handed it, when the activity is recreated.
    public void d(boolean retain) {
        setRetainInstance(retain);
    }
}
