/*
 * Stand-in for the app's obfuscated JSON library: the exception its reader c throws on text that is
 * no JSON, a missing member or element, or a value of another kind.
 */
package a.a.a;

public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
