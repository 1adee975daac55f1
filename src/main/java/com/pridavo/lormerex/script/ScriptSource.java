/*
 * Holds a script's text together with the name that engines pass along as its file name when
 * evaluating it.
 */
package com.pridavo.lormerex.script;

public class ScriptSource {
    private final String name;
    private final String script;

    public ScriptSource(String name, String script) {
        this.name = name;
        this.script = script;
    }

    public String getName() {
        return name;
    }

    public String getScript() {
        return script;
    }
}
