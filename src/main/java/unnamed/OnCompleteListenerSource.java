/*
 * Contract with a single method, subscribe, which takes a Google Play services Task of the given
 * result type.
 */
package unnamed;

interface OnCompleteListenerSource<TResult> {
    void subscribe(com.google.android.gms.tasks.Task<TResult> task);
}
