/*
 * Stand-in for the code protector's binder. The protector moved the app's method bodies into a
 * native library and bound them to their classes here at load time; that library is not part of
 * the project. The bodies are plain Java now, so there is nothing left to bind and register binds
 * nothing.
 */
package lorvolin;

public final class lorvolin_2 {
    private lorvolin_2() {
    }

    public static void register(int index, Class<?> type) {
    }
}
