/*
 * Lists the one-byte command codes of the device protocol and offers three lookups over them.
 * isValidCommand accepts a code only when it is in 0 to 0xff and equals one of the defined
 * constants. isNoReplyCommand sorts codes into two groups, and getCommandName gives a readable
 * name for logging or display. Adding a command means updating the constant list, isValidCommand
 * and getCommandName together, and isNoReplyCommand when the new code belongs to the group that
 * returns 0.
 */
package unnamed;

public final class ProtocolCommands
{

    public static boolean isValidCommand(int code)
    {
        // Gaps between constants are rejected: 0x0c through 0x3e, 0x40 through 0x7f and 0x83
        // through 0xbd all give false, while 0x82 gives true.
        return code >= 0 && code <= 0xff && (
               code == CMD_SET_CONFIG
            || code == CMD_GET_CONFIG
            || code == CMD_OPEN_DOOR_0
            || code == CMD_OPEN_DOOR_1
            || code == CMD_OPEN_ALL_DOORS
            || code == CMD_GET_STATUS
            || code == CMD_GET_LOG
            || code == CMD_CLEAR_LOG
            || code == CMD_PRINT
            || code == CMD_PING
            || code == CMD_ACTIVATE
            || code == CMD_DFU
            || code == CMD_GET_DATE
            || code == CMD_INPUT_EVENT
            || code == CMD_TAMPER_EVENT
            || code == CMD_INTERNAL_STATE
            || code == CMD_OPEN_DOOR_0_BTN
            || code == CMD_ERROR
            || code == CMD_INVALID
		);
    }

	/**
	 * Returns an int rather than a boolean: 0 for the three open-door commands, the
	 * button-triggered open and PRINT, and 1 for every other code, unknown codes included.
	 */
	public static int isNoReplyCommand(int code)
	{
		switch (code)
		{
			case CMD_OPEN_ALL_DOORS:
			case CMD_OPEN_DOOR_0:
			case CMD_OPEN_DOOR_1:
			case CMD_OPEN_DOOR_0_BTN:
			case CMD_PRINT:
				return 0;
			default:
				return 1;
		}
	}

	public static String getCommandName(int code)
	{
		String str;
		switch (code)
		{
			case CMD_SET_CONFIG: str = "SET_CONFIG"; break;
			case CMD_GET_CONFIG: str = "GET_CONFIG"; break;
			case CMD_OPEN_DOOR_0: str = "OPEN_DOOR_0"; break;
			case CMD_OPEN_DOOR_1: str = "OPEN_DOOR_1"; break;
			case CMD_OPEN_ALL_DOORS: str = "OPEN_ALL_DOORS"; break;
			case CMD_GET_STATUS: str = "GET_STATUS"; break;
			case CMD_GET_LOG: str = "GET_LOG"; break;
			case CMD_CLEAR_LOG: str = "CLEAR_LOG"; break;
			case CMD_PRINT: str = "PRINT"; break;
			case CMD_PING: str = "PING"; break;
			case CMD_ACTIVATE: str = "ACTIVATE"; break;
			case CMD_DFU: str = "DFU"; break;
			case CMD_GET_DATE: str = "GET_DATE"; break;
			case CMD_INPUT_EVENT: str = "INPUT_EVENT"; break;
			case CMD_TAMPER_EVENT: str = "TAMPER_EVENT"; break;
			case CMD_INTERNAL_STATE: str = "INTERNAL_STATE"; break;
			case CMD_OPEN_DOOR_0_BTN: str = "OPEN_DOOR_0_BTN"; break;
			case CMD_ERROR: str = "ERROR"; break;
			case CMD_INVALID: str = "INVALID"; break;
			// Unknown codes show their decimal value, so 0x40 gives "??? 64".
			default: str = "??? " + code;
		}
		return str;
	}

	/**
	 * Every constant fits in one byte, from 0x00 to 0xff.
	 */
	public static final int CMD_SET_CONFIG       = 0x00;
	public static final int CMD_GET_CONFIG       = 0x01;
	public static final int CMD_OPEN_DOOR_0      = 0x02;
	public static final int CMD_OPEN_DOOR_1      = 0x03;
	public static final int CMD_OPEN_ALL_DOORS   = 0x04;
	public static final int CMD_GET_STATUS       = 0x05;
	public static final int CMD_GET_LOG          = 0x06;
	public static final int CMD_CLEAR_LOG        = 0x07;
	public static final int CMD_PRINT            = 0x08;
	public static final int CMD_PING             = 0x09;
	public static final int CMD_ACTIVATE         = 0x0a;
	public static final int CMD_DFU              = 0x0b;
	public static final int CMD_GET_DATE         = 0x3f;
	public static final int CMD_INPUT_EVENT      = 0x80;
	public static final int CMD_TAMPER_EVENT     = 0x81;
	public static final int CMD_OPEN_DOOR_0_BTN  = 0x82;
	public static final int CMD_INTERNAL_STATE   = 0xbe;
	public static final int CMD_ERROR            = 0xbf;
	public static final int CMD_INVALID          = 0xff;
}
