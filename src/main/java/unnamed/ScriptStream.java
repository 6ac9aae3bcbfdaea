/*
 * Interprets event scripts, with all parser state held in static fields shared with the instance
 * that last read a package. readPackage parses two tables and a list of text chunks. startEvent
 * runs an event's range of the primary table through process, which queues command blocks from the
 * secondary table and defers other opcodes to handleCondition. pumpQueue then executes queued
 * blocks through handleAction. It pauses at option lists, which go to handleData, and
 * onPurchaseResult later resumes at the chosen branch.
 */
package unnamed;

import rpg.EncodedStrings;

public abstract class ScriptStream {
    private static TableDecoder primaryTable;
    private static TableDecoder secondaryTable;
    private static ItemBuffer pendingQueue;
    private static ByteStream currentChunk;
    private static byte[] optionLengths;
    private static int optionsStart;
    private static byte[][] chunks;
    private static boolean flushRequested;
    private static ScriptStream current;
    private static byte[] packageData;
    private static int packageOffset;

    /**
     * reset runs first, so all tables are rebuilt. The return value is the position just past this
     * package in buffer.
     */
    public final int readPackage(byte[] buffer, int offset) {
        reset();
        ScriptStream.current = this;
        ScriptStream.packageData = buffer;
        ScriptStream.packageOffset = offset;
        ScriptStream.currentChunk = null;
        ScriptStream.pendingQueue = new ItemBuffer(this);
        ScriptStream.primaryTable = new TableDecoder(this);
        ScriptStream.secondaryTable = new TableDecoder(this);
        int secondaryOffset = ScriptStream.primaryTable.readTable(buffer, offset, 1);
        int pos = ScriptStream.secondaryTable.readTable(buffer, secondaryOffset, 2);
        // Adding 256 to a negative byte reads it unsigned, so -56 becomes 200.
        int chunkCount = buffer[pos] < 0 ? 256 + buffer[pos] : buffer[pos];
        ++pos;
        ScriptStream.chunks = null;
        if (chunkCount > 0) {
            ScriptStream.chunks = new byte[chunkCount][];
            for (int idx = 0; idx < chunkCount; ++idx) {
                // All chunk lengths come first, then the chunk bodies, each followed by one
                // skipped byte. With lengths 3 and 5, the bodies start at P and P + 4, and P + 10
                // is returned.
                int chunkLen = buffer[pos] < 0 ? 256 + buffer[pos] : buffer[pos];
                ++pos;
                ScriptStream.chunks[idx] = new byte[chunkLen];
            }
            for (int idx = 0; idx < chunkCount; ++idx) {
                System.arraycopy(buffer, pos, ScriptStream.chunks[idx], 0, ScriptStream.chunks[idx].length);
                pos += ScriptStream.chunks[idx].length + 1;
            }
        }
        ScriptStream.pendingQueue.size = 0;
        return pos;
    }

    /**
     * Keeps current, packageData and packageOffset, so restart can parse the same package again.
     */
    public static void reset() {
        ScriptStream.primaryTable = null;
        ScriptStream.secondaryTable = null;
        ScriptStream.pendingQueue = null;
        ScriptStream.currentChunk = null;
        ScriptStream.optionLengths = null;
        ScriptStream.optionsStart = 0;
        ScriptStream.chunks = null;
        ScriptStream.flushRequested = false;
    }

    // ends the running script (queue, current chunk, pending choice) but keeps the map's tables
    // so that the map's next event can run
    public static void stopScript() {
        // Empties the queue from the back, nulling each slot so the blocks are released.
        if (ScriptStream.pendingQueue != null)
        while (ScriptStream.pendingQueue.size > 0)
        ScriptStream.pendingQueue.items[--ScriptStream.pendingQueue.size] = null;
        ScriptStream.currentChunk = null;
        ScriptStream.optionLengths = null;
        ScriptStream.optionsStart = 0;
        ScriptStream.flushRequested = false;
    }

    protected static boolean isReady() {
        if (ScriptStream.primaryTable != null)
        if (ScriptStream.secondaryTable != null)
        if (ScriptStream.pendingQueue != null) return true;
        return false;
    }

    // parses the current map's package again (after a map change and reset)
    protected static void restart() {
        if (ScriptStream.packageData != null)
        ScriptStream.current.readPackage(ScriptStream.packageData, ScriptStream.packageOffset);
    }

    protected static void refresh() {
        ScriptStream.flushRequested = true;
    }

    public static final byte[] getChunk(int idx) {
        // A missing table or an index past the end yields missingChunkText; a negative index
        // throws.
        if (ScriptStream.chunks == null) return EncodedStrings.missingChunkText;
        if (idx >= ScriptStream.chunks.length) return EncodedStrings.missingChunkText;
        return ScriptStream.chunks[idx];
    }

    public static final void clearCurrent() {
        ScriptStream.currentChunk = null;
    }

    protected static final void onPurchaseResult(int choice) {
        int localOffset, tmpLen;
        // no choice of a script is pending (the unlock offer at the first level-up): the answer ends it
        if (ScriptStream.optionLengths == null) {
            CardRegistry.setState((byte) 3);
            return;
        }
        // The interrupted chunk goes back into the queue. pumpQueue has already moved it past the
        // option bodies, so it later resumes after them.
        ScriptStream.pendingQueue.add(ScriptStream.currentChunk);
        ScriptStream.currentChunk = ByteStream.copyOf(ScriptStream.secondaryTable.decoded);
        localOffset = ScriptStream.optionsStart;
        // Option bodies lie back to back from optionsStart. With lengths {4, 200, 3} and choice 2,
        // the branch starts 204 bytes in and is 3 bytes long.
        for (int idx = 0; idx < choice; ++idx) {
            tmpLen = ScriptStream.optionLengths[idx] < 0 ? 256 + ScriptStream.optionLengths[idx] : ScriptStream.optionLengths[idx];
            localOffset += tmpLen;
        }
        tmpLen = ScriptStream.optionLengths[choice] < 0 ? 256 + ScriptStream.optionLengths[choice] : ScriptStream.optionLengths[choice];
        // These positions index the secondary table's decoded data, which the queued blocks view.
        ScriptStream.currentChunk.setRange(localOffset, localOffset + tmpLen);
        ScriptStream.optionLengths = null;
    }

    private final boolean process(ByteStream stream) {
        boolean processed = false;
        while (stream.isAtEnd() == false) {
            byte commandID;
            // Opcodes 0 to count-1 queue that command block; each block's bounds are offsets[id]
            // to offsets[id + 1].
            if ((commandID = stream.readByte()) >= 0 && commandID < ScriptStream.secondaryTable.count) {
                ByteStream commandBlock = ByteStream.copyOf(ScriptStream.secondaryTable.decoded);
                commandBlock.setRange(ScriptStream.secondaryTable.offsets[commandID], ScriptStream.secondaryTable.offsets[commandID + 1]);
                ScriptStream.pendingQueue.add(commandBlock);
                processed = true;
                continue;
            }
            if (commandID == -1) {
                // group of sub-blocks; stops at the first one that queues something
                int subCount = stream.readByte() & 255;
                int[] subLengths = new int[subCount];
                for (int idx = 0; idx < subCount; ++idx)
                subLengths[idx] = stream.readByte() & 255;
                ByteStream subStream = ByteStream.copyOf(stream);
                int subOffset = stream.getPosition();
                int endOffset = stream.getPosition();
                for (int idx = 0; idx < subCount; ++idx)
                endOffset += subLengths[idx];
                for (int idx = 0; idx < subCount; ++idx) {
                    subStream.setRange(subOffset, subOffset + subLengths[idx]);
                    if (process(subStream)) {
                        processed = true;
                        break;
                    }
                    subOffset += subLengths[idx];
                }
                // Jumps past the whole group, however many sub-blocks were tried.
                stream.setPosition(endOffset);
                continue;
            }
            // Other opcodes map to condition numbers by -2 - id, so -2 gives 0 and -5 gives 3.
            // Processing stops at the first condition that returns false.
            if (handleCondition((byte)(-2 - commandID), stream)) continue;
            break;
        }
        return processed;
    }

    public final boolean startEvent(int pos) {
        // No event starts while a chunk is still running. A valid pos lies between 0 and
        // offsets.length - 2, and the result tells whether anything was queued.
        if (ScriptStream.primaryTable != null)
        if (ScriptStream.secondaryTable != null) {
            if (ScriptStream.currentChunk != null) return false;
            if (pos < ScriptStream.primaryTable.offsets.length - 1) {
                if (pos >= 0) {
                    ByteStream stream = ScriptStream.primaryTable.decoded;
                    stream.setRange(ScriptStream.primaryTable.offsets[pos], ScriptStream.primaryTable.offsets[pos + 1]);
                    process(stream);
                    if (ScriptStream.pendingQueue.size > 0) return true;
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final boolean pumpQueue() {
        boolean chunkDone;
        int totalLen;
        ByteStream stream;
        if (ScriptStream.primaryTable == null) return false;
        if (ScriptStream.secondaryTable == null) return false;
        // While a choice is pending, it reports a running script without executing anything.
        if (ScriptStream.optionLengths != null) return true;
        do {
            // if no chunk, take the next one from the queue
            if (ScriptStream.currentChunk == null) {
                ItemBuffer queue;
                ByteStream result;
                // Takes the oldest block and shifts the rest down one slot.
                if ((queue = ScriptStream.pendingQueue).size > 0) {
                    result = queue.items[0];
                    for (int idx = 1; idx < queue.size; ++idx)
                    queue.items[idx - 1] = queue.items[idx];
                    queue.items[queue.size - 1] = null;
                    --queue.size;
                } else
                result = null;
                ScriptStream.currentChunk = result;
            }
            // if there is a chunk
            if (ScriptStream.currentChunk != null) {
                chunkDone = false;
                byte chunkID = 0;
                stream = ScriptStream.currentChunk;
                while (true) {
                    // until the chunk is exhausted
                    if (!stream.isAtEnd()) {
                        // get byte
                        byte commandID = stream.readByte();
                        int optionCount = 0;
                        // if -1
                        if (commandID == -1) {
                            // get byte
                            chunkID = stream.readByte();
                            optionCount = stream.readByte();
                        }
                        // if option count is zero
                        // skip along with byte
                        if (optionCount == 0) {
                            // if handleAction(byte, ByteStream) returns true,
                            // continue
                            if (this.handleAction(commandID, stream))
                            continue;
                            // When handleAction returns false, the chunk stays current and true is
                            // returned. The next call reads on from where handleAction left the
                            // stream.
                            chunkDone = false;
                            break;
                        } else {
                            byte[] optionTextIds = new byte[optionCount];
                            ScriptStream.optionLengths = new byte[optionCount];
                            totalLen = 0;
                            for (int idx = 0; idx < optionCount; ++idx) {
                                optionTextIds[idx] = stream.readByte();
                                ScriptStream.optionLengths[idx] = stream.readByte();
                                // Lengths are read unsigned, so each option body may hold up to
                                // 255 bytes.
                                totalLen += ScriptStream.optionLengths[idx] < 0 ? 256 + ScriptStream.optionLengths[idx] : ScriptStream.optionLengths[idx];
                            }
                            ScriptStream.optionsStart = stream.getPosition();
                            this.handleData(chunkID, optionTextIds);
                            // Skips the option bodies; onPurchaseResult later selects one of them
                            // by offset.
                            stream.setPosition(stream.getPosition() + totalLen);
                            chunkDone = false;
                            break;
                        }
                    } else {
                        // A finished chunk is dropped, and the loop takes the next queued block in
                        // the same call.
                        ScriptStream.currentChunk = null;
                        chunkDone = true;
                        break;
                    }
                }
                if (chunkDone == false)
                return true;
            }
        } while (ScriptStream.pendingQueue.size > 0);
        // queue is empty
        if (ScriptStream.flushRequested == true) {
            // With the queue empty, a pending refresh starts event 1 once and clears the flag.
            ScriptStream.flushRequested = false;
            return startEvent(1);
        }
        return false;
    }


    /**
     * handleCondition returns true to let process continue, handleAction returns true to keep
     * executing, and handleData receives the chunk id and the option text ids.
     */
    protected abstract boolean handleCondition(byte opcode, ByteStream stream);
    protected abstract boolean handleAction(byte opcode, ByteStream stream);
    protected abstract void handleData(byte id, byte[] pages);
}
