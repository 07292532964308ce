/*
 * Keeps a circular doubly linked list of ResourceCache nodes around a sentinel head, with take,
 * insert and clear operations and a cursor that walks it forward or backward. It also holds static
 * helpers for labels, input snapshots, key characters, widget offsets, item counts and rotated
 * tile indices. The list operations rewire prev and next links directly. A cursor walk must begin
 * with first or startBackward, because next and nextBackward only read and advance the cursor
 * those methods set. Most methods bump a static call counter, and several null a static field when
 * a guard argument differs from its expected value.
 */
import java.awt.event.KeyEvent;

public class LinkedQueue {
    public static int noneIndex;
    public static GameString friendListFullLabel = ActionHandler.createEncodedText("Your friendlist is full)3 Max of 100 for free users)1 and 200 for members", -125);
    public static GameString loadingPrompt;
    public static GameString messageLabel;

    public LinkedQueue() {
        // the list is circular: an empty list is the sentinel pointing at itself
        head.next = head;
        head.prev = head;
    }

    /**
     * Removes and returns the tail, the node just before the sentinel, or returns null when the
     * list is empty. Any code other than 75 also nulls friendListFullCopy.
     */
    public ResourceCache takeLast(byte code) {
        takeLastCount++;
        if (code != 75) {
            friendListFullCopy = null;
        }
        ResourceCache last = head.prev;
        if (head == last) {
            return null;
        }
        last.unlink(code + 2);
        return last;
    }

    /**
     * Repeatedly unlinks the first node. The loop ends only once head.next points back at the
     * sentinel. When flag is false it first calls nextSequence(35), which only counts and returns
     * -28.
     */
    public void clear(boolean flag) {
        if (!flag) {
            nextSequence(35);
        }
        clearCount++;
        while (true) {
            ResourceCache next = head.next;
            if (head == next) {
                return;
            }
            next.unlink(86);
        }
    }

    /**
     * Removes and returns the node right after the sentinel, or returns null when the list is
     * empty.
     */
    public ResourceCache takeFirst(int index) {
        int unused = 65 / ((index - 30) / 34);
        takeFirstCount++;
        ResourceCache next = head.next;
        if (head == next) {
            return null;
        }
        next.unlink(90);
        return next;
    }

    /**
     * Splices node into the list just before newNode. With newNode set to head, this makes node
     * the tail.
     */
    public void linkBefore(ResourceCache node, ResourceCache newNode, byte mode) {
        try {
            // A node with a prev link still sits in some list, so it is detached before its links
            // are overwritten.
            if (node.prev != null) {
                node.unlink(72);
            }
            node.prev = newNode.prev;
            if (mode >= -124) {
                shortLabel = null;
            }
            insertCount++;
            node.next = newNode;
            // The two neighbour links are set only after node.prev and node.next are both
            // assigned, because each assignment reads one of them.
            node.prev.next = node;
            node.next.prev = node;
            return;
        } catch (RuntimeException e) {
            throw GameString.wrapException(e, "aa.K(" + (node != null ? "{...}" : "null") + ',' + (newNode != null ? "{...}" : "null") + ',' + mode + ')');
        }
    }

    /**
     * Starts a forward walk. It returns the first node and leaves the cursor on the second. For a
     * single node A, the cursor becomes head, so the following next call returns null.
     */
    public ResourceCache first(int index) {
        startForwardCount++;
        if (index != -1) {
            setContextFor(null, -92, (byte) -48, null, true, null, 87);
        }
        ResourceCache next = head.next;
        if (next == head) {
            cursor = null;
            return null;
        }
        cursor = next.next;
        return next;
    }

    /**
     * Returns the node under the cursor and moves the cursor to that node's next. Hitting the
     * sentinel ends the walk, with cursor null.
     */
    public ResourceCache next(int index) {
        nextForwardCount++;
        if (index != 1) {
            takeLast((byte) -100);
        }
        ResourceCache current = this.cursor;
        if (head == current) {
            this.cursor = null;
            return null;
        }
        this.cursor = current.next;
        return current;
    }

    /**
     * Post-increment, so it returns the tick count from before this call. Any index other than 1
     * returns -28 and leaves the counter unchanged.
     */
    public static int nextSequence(int index) {
        sequenceCallCount++;
        if (index != 1) {
            return -28;
        }
        return ImageFactory.mouseIdleTicks++;
    }

    static {
        loadingTitleLabel = ActionHandler.createEncodedText("RuneScape wird geladen )2 bitte warten)3)3)3", -102);
        noneIndex = -1;
        offLabel = ActionHandler.createEncodedText("Aus", -107);
        startIndex = 0;
        loadingPrompt = ActionHandler.createEncodedText("Loading )2 please wait)3", -111);
        messageLabel = ActionHandler.createEncodedText("Message", -109);
        friendListFullCopy = friendListFullLabel;
        loadingPromptCopy = loadingPrompt;
        shortLabel = ActionHandler.createEncodedText(")1p", -104);
        messageLabelCopy = messageLabel;
    }

    /**
     * Copies the live mouse and click fields into their snapshot fields under SavedState.lock, so
     * a reader holding the same lock sees one consistent set.
     */
    public static void saveState(int busyFlag) {
        synchronized (SavedState.lock) {
            ToolTip.heldButton = SequenceHolder.heldMouseButton;
            ArgParser.mouseX = TextureLoader.mouseX;
            MouseState.mouseY = ErrorCounter.activeIndex;
            // The old busy flag is copied into clickButton before busyFlag is overwritten with the
            // argument, so this ordering must stay.
            FontTable.clickButton = BusyStateNode.busyFlag;
            OutBuffer.clickX = InstrumentPatch.mousePressX;
            MembersFlag.clickY = ModelBuilder.mousePressY;
            TextureLoader.clickTime = PressTimer.lastPressTime;
            BusyStateNode.busyFlag = busyFlag;
        }
        saveCount++;
    }

    /**
     * Inserts node right after the sentinel, so it becomes the first node that takeFirst or first
     * returns. A code of 87 skips the lookup flush.
     */
    public void insertLast(byte code, ResourceCache node) {
        if (node.prev != null) {
            node.unlink(code ^ 118);
        }
        insertLastCount++;
        node.prev = head;
        node.next = head.next;
        node.prev.next = node;
        node.next.prev = node;
        if (code != 87) {
            flushLookup(97);
        }
    }

    /**
     * loadingTitleLabel is always cleared. The other labels and flags are cleared only when level
     * is 39 or more.
     */
    public static void clearStatics(byte level) {
        loadingTitleLabel = null;
        if (level >= 39) {
            loadingPromptCopy = null;
            flags = null;
            shortLabel = null;
            friendListFullLabel = null;
            messageLabelCopy = null;
            offLabel = null;
            messageLabel = null;
            friendListFullCopy = null;
            loadingPrompt = null;
        }
    }

    /**
     * The backward counterpart of next: it returns the cursor node and steps the cursor to its
     * prev.
     */
    public ResourceCache nextBackward(int index) {
        if (index != -18320) {
            next(7);
        }
        nextBackwardCount++;
        ResourceCache current = this.cursor;
        if (current == head) {
            this.cursor = null;
            return null;
        }
        this.cursor = current.prev;
        return current;
    }

    /**
     * Starts a backward walk. It returns the tail and leaves the cursor on the node before it.
     */
    public ResourceCache startBackward(boolean flag) {
        startBackwardCount++;
        if (flag) {
            friendListFullLabel = null;
        }
        ResourceCache prev = head.prev;
        if (prev == head) {
            cursor = null;
            return null;
        }
        cursor = prev.prev;
        return prev;
    }

    /**
     * Keeps only key characters from 1 to 255 and turns the rest into -1.
     */
    public static int readKeyChar(byte check, KeyEvent event) {
        readKeyCount++;
        int keyChar = event.getKeyChar();
        int unused = 37 % ((check - 56) / 54);
        // ~c >= -1 means c <= 0, and ~c <= -257 means c >= 256. For example, 'A' (65) passes,
        // while KeyEvent.CHAR_UNDEFINED (0xFFFF) becomes -1.
        if (~keyChar >= -1 || ~keyChar <= -257) {
            keyChar = -1;
        }
        return keyChar;
    }

    /**
     * The sentinel: it is never returned as an element, and an empty list is the sentinel alone.
     */
    public ResourceCache head = new ResourceCache();
    public static GameString offLabel;
    public static GameString loadingTitleLabel;
    public static int nextBackwardCount;
    public static int startForwardCount;
    public ResourceCache cursor;

    public static GameString loadingPromptCopy;
    public static GameString shortLabel;
    public static GameString messageLabelCopy;

    public static int rotateCount;
    public static int insertCount;

    public static int nextForwardCount;
    public static int spare64;
    public static int spare72;
    public static int takeFirstCount;
    public static int computeCount;

    public static int startBackwardCount;
    public static int insertLastCount;
    public static int spare77;
    public static int linkAfterCount;

    public static boolean[] flags;
    public static int pendingOffset = 0;
    public static int spare83;
    public static int startIndex;
    public static int setContextCount;

    public static int saveCount;
    public static int clearCount;

    public static int takeLastCount;
    public static int flushCount;
    public static GameString friendListFullCopy;
    public static int sequenceCallCount;
    public static int countMatchesCount;

    public static int readKeyCount;


    /**
     * Sets node.next to the sentinel. Only mode 7 then links node in as the new tail.
     */
    public void addLast(ResourceCache node, int mode) {
        if (node.prev != null) {
            node.unlink(40);
        }
        node.next = head;
        if (mode == 7) {
            node.prev = head.prev;
            linkAfterCount++;
            node.prev.next = node;
            node.next.prev = node;
        }
    }
    /**
     * Resolves the file id for name, then resolves altName using that id, and passes both ids to
     * ColorDefinition.setContext. Any RuntimeException is rewrapped with a summary of the
     * arguments, where null is shown as such.
     */
    public static void setContextFor(Archive archive, int slot, byte tag, GameString name, boolean flag, GameString altName, int extra) {
        try {
            if (tag != 14) {
                friendListFullCopy = null;
            }
            setContextCount++;
            int id = archive.lookupFileId(name, (byte) 85);
            ColorDefinition.setContext(archive, flag, slot, id, -256, extra,
                    archive.lookupFileId(altName, false, id));
        } catch (RuntimeException e) {
            throw GameString.wrapException(e, "aa.N(" + (archive != null ? "{...}" : "null") + ',' + slot + ',' + tag + ',' + (name != null ? "{...}" : "null") + ',' + flag + ',' + (altName != null ? "{...}" : "null") + ',' + extra + ')');
        }
    }

    /**
     * Sums the values of every slot whose key equals key. It returns 0 when index has no
     * SpriteSheet in slotMap, or when key is -1 (~key == 0).
     */
    public static int countMatches(int guard, int index, int key) {
        countMatchesCount++;
        SpriteSheet option = (SpriteSheet) ConfigOptions.slotMap.get(false, index);
        if (option == null) {
            return 0;
        }
        if (~key == 0) {
            return 0;
        }
        if (guard >= -116) {
            pendingOffset = -72;
        }
        int count = 0;
        // The loop is bounded by slotValues.length and reads slotKeys at the same index, so both
        // arrays are walked in step.
        for (int index2 = 0; option.slotValues.length > index2; index2++) {
            if (~option.slotKeys[index2] == ~key) {
                count += option.slotValues[index2];
            }
        }
        return count;
    }

    /**
     * Flushes the shared lookup. Any code other than 32613 also nulls messageLabel.
     */
    public static void flushLookup(int code) {
        if (code != 32613) {
            messageLabel = null;
        }
        flushCount++;
        LookupHolder.lookup.flush(false);
    }

    /**
     * Returns a widget's absolute {x, y}, or null when validate rejects its layer.
     */
    public static int[] computeOffsets(Widget node, byte check) {
        computeCount++;
        // Java uses only the low five bits of an int shift distance, so this shifts by 16 and the
        // layer is the high half of the id.
        int layer = node.id >> 1309649968;
        if (!SubValidator.validate(check ^ 0xffffffb2, layer)) {
            return null;
        }
        int offsetX = node.x;
        int offsetY = node.y;
        if (check != -78) {
            noneIndex = -76;
        }
        int nextIndex = node.parentId;
        // walk the chain of linked nodes, accumulating their relative offsets
        while (nextIndex != -1) {
            Widget linked = SubTable.entries[layer][nextIndex & 0xffff];
            nextIndex = linked.parentId;
            offsetX += linked.x - linked.scrollX;
            offsetY += linked.y - linked.scrollY;
        }
        int[] offsets = new int[2];
        offsets[0] = offsetX;
        offsets[1] = offsetY;
        return offsets;
    }

    /**
     * Maps an x or y position inside an 8-wide block through a quarter-turn orient, accounting for
     * the object's size. An odd rot swaps sizeX and sizeY first.
     */
    public static int rotateIndex(
            boolean flag, int x, int rot, int orient, int sizeX, int y, int sizeY) {
        int r = orient & 3;
        if ((1 & rot) == 1) {
            int tmp = sizeX;
            sizeX = sizeY;
            sizeY = tmp;
        }
        rotateCount++;
        if (flag) {
            readKeyChar((byte) 49, null);
        }
        if (~r == -1) {
            return x;
        }
        if (r == 1) {
            // Quarter turn 1 gives 8 - y - sizeX. For example, y 3 with sizeX 1 gives 4.
            return 1 + (-sizeX + (7 - y));
        }
        if (~r == -3) {
            // Turn 2 (~r == -3) mirrors x: 8 - x - sizeY. Turn 3 falls through and returns y.
            return -x + 7 - (sizeY - 1);
        }
        return y;
    }

    public static int flameOffset;
    public static int lastWheelRotation;
    public static int screenOverlayId = -1;

    /** Ticks since the last key press: KeyHandler.keyPressed sets it to 0. */
    public static volatile int keyIdleTicks;

    /** Ticks since the last key press, counting this tick (the idle logout's key side). */
    public static int getKeyIdleTime(int guard) {
        // Returns the count from before the increment, so the first call after a key press returns
        // 0.
        return keyIdleTicks++;
    }

}
