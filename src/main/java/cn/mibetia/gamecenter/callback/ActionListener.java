/*
 * Three no-argument hooks marking the start, success and finish of an action.
 */
package cn.mibetia.gamecenter.callback;

public interface ActionListener {

    void onStart();

    void onSuccess();

    void onFinish();
}
