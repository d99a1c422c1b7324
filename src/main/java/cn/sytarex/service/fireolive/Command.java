/*
 * Holds a command as a name and an argument, both strings and both changeable after construction;
 * subclasses such as GetAllCommand fix the name.
 */
package cn.sytarex.service.fireolive;

public class Command {
    private String argument;
    private String name;

    public Command(String name, String argument) {
        this.name = name;
        this.argument = argument;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getName() {
        return name;
    }

    public String getArgument() {
        return argument;
    }
}
