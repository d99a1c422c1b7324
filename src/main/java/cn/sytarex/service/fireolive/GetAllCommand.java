/*
 * A command named getAll whose argument is the given reference.
 */
package cn.sytarex.service.fireolive;

public class GetAllCommand extends Command{
    public static final String NAME = "getAll";
    public GetAllCommand(String ref) {
        super(NAME, ref);
    }
}
