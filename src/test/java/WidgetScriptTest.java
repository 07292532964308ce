import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A component's action script, built here in the format UiEvents.runWidgetScript documents and
 * read from the script archive by the client's own loader, changes the component as it says.
 */
public class WidgetScriptTest {
	static GameString text(String s) {
		// ISO-8859-1 maps each character to one byte, the same charset the assertions decode with.
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		return GameString.ofBytes(bytes, 0, bytes.length);
	}

	@Test
	void actionScriptChangesItsWidget() {
		Buffer code = new Buffer(new byte[200]);
		// int local 0 = action number (argument), local 1 = 5 (argument); string local 0 = "ok"
		code.writeShort(1, 0); code.writeInt(true, 0); // push action
		code.writeShort(0, 0); code.writeInt(true, 3); // push 3
		code.writeShort(8, 0); code.writeInt(true, 4); // action != 3: skip the next four
		code.writeShort(4, 0); code.writeInt(true, 0); // push "ok"
		code.writeShort(100, 0); code.writeByte(0, (byte) 0); // the widget's text
		code.writeShort(3, 0); code.writeString(text("x"), false); // push "x"
		code.writeShort(5, 0); code.writeInt(true, 0); // string local 0 = "x"
		code.writeShort(1, 0); code.writeInt(true, 1); // push local 1
		code.writeShort(0, 0); code.writeInt(true, 7); // push 7
		code.writeShort(38, 0); code.writeByte(2, (byte) 0); // 5 * 7
		code.writeShort(1, 0); code.writeInt(true, 2); // push the widget id
		// With widget id 5, 5 * 7 - 5 = 30, the x asserted below.
		code.writeShort(38, 0); code.writeByte(1, (byte) 0); // 35 - id
		code.writeShort(0, 0); code.writeInt(true, 40); // push 40
		code.writeShort(102, 0); code.writeByte(0, (byte) 0); // position (35 - id, 40)
		code.writeShort(0, 0); code.writeInt(true, 1); // push 1
		code.writeShort(101, 0); code.writeByte(0, (byte) 0); // hidden
		code.writeShort(21, 0); code.writeByte(0, (byte) 0); // return
		code.writeShort(0, 0); code.writeInt(true, 9); // never reached
		code.writeShort(103, 0); code.writeByte(0, (byte) 0);
		// The trailer after the code. The count includes the two instructions that are never
		// reached.
		code.writeInt(true, 19); // instructions
		code.writeShort(3, 0); // int locals
		code.writeShort(1, 0); // string locals
		code.writeShort(3, 0); // int arguments
		code.writeShort(1, 0); // string arguments
		byte[] script = new byte[code.position];
		System.arraycopy(code.payload, 0, script, 0, script.length);
		// Serves only group 77, file 0, the script id that actionArgs[0] names.
		ScriptStore.scriptArchive = new CachedArchive(null, null, 12, false, false, false) {
			@Override
			public byte[] getFile(int guard, int group, int file) {
				return group == 77 && file == 0 ? script : null;
			}
		};

		Widget widget = new Widget();
		widget.id = 5;
		widget.color = 0x123456;
		widget.actionArgs = new Object[] { 77, Integer.MIN_VALUE + 5, 5, text("ok"), Integer.MIN_VALUE + 3 };
		// Action 3 equals the pushed 3, so the branch falls through and the text is set.
		UiEvents.runWidgetScript(4, widget, widget.actionArgs, null, 0, 0, 3);
		assertEquals("ok", new String(widget.text.bytes, 0, widget.text.length, StandardCharsets.ISO_8859_1));
		assertEquals(30, widget.x);
		assertEquals(40, widget.y);
		assertTrue(widget.hidden);
		assertEquals(0x123456, widget.color);

		widget.text = null;
		// Action 2 skips the four text instructions, but the position and hidden state are still
		// set.
		UiEvents.runWidgetScript(4, widget, widget.actionArgs, null, 0, 0, 2);
		assertNull(widget.text);

		// Script 78 is put in the cache directly, with one instruction that the runner stops on
		// with a ReportedException.
		ScriptStore.scriptCache.putEntry(0, new ScriptDef(), 78);
		ScriptDef bad = (ScriptDef) ScriptStore.scriptCache.getEntry(false, 78);
		bad.opcodes = new int[] { 250 };
		bad.operands = new int[1];
		bad.labels = new GameString[1];
		assertThrows(ReportedException.class,
				() -> UiEvents.runWidgetScript(4, widget, new Object[] { 78 }, null, 0, 0, 0));
	}
}
