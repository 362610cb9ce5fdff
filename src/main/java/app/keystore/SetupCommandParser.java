/*
 * Turns a JSON setup command into its DTO. It first reads the commandType string and matches it by
 * name to a SetupCommandType constant, then lets Gson deserialize the whole document into the
 * class registered for that type. The static map registers four types, PERSONALIZE, CDM, POLL and
 * AKE, and the JSON text is parsed twice, once for the type and once for the object.
 */
package app.keystore;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser for setup commands in JSON.
 */
public class SetupCommandParser {

    private static final String COMMAND_TYPE_KEY = "commandType";
    private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandClasses = new HashMap<>();

    static {
        commandClasses.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandClasses.put(SetupCommandType.CDM, RunCdmSession.class);
        commandClasses.put(SetupCommandType.POLL, PollForMoreData.class);
        commandClasses.put(SetupCommandType.AKE, AkeCommand.class);
    }

    /**
     * Parses a JSON string to a setup command.
     *
     * @param json the JSON string
     * @return the parsed setup command
     * @throws IllegalArgumentException if the command type is invalid
     */
    public static SetupCommand parseSetupCommand(String json) {
        SetupCommandType commandType = parseCommandType(json);

        Class<? extends SetupCommand> commandClass = commandClasses.get(commandType);
        // Reached only for an enum constant that has no entry in the map.
        if (commandClass == null) {
            throw new IllegalArgumentException("Command type not mapped to a setup command class: " + commandType);
        }

        return new Gson().fromJson(json, commandClass);
    }

    private static SetupCommandType parseCommandType(String json) {
        // An unknown type name makes valueOf throw IllegalArgumentException; a missing commandType
        // field yields a null element, so getAsString throws NullPointerException.
        return SetupCommandType.valueOf(
                new JsonParser()
                        .parse(json)
                        .getAsJsonObject()
                        .get(COMMAND_TYPE_KEY)
                        .getAsString());
    }
}
