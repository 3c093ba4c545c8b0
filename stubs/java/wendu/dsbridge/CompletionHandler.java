/*
 * Stand-in for DSBridge-Android (wendu.dsbridge), which no registry serves: own code written from
 * the app's calls. How a bridge method answers its page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T value);
}
