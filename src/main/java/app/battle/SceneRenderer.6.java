package app.battle;

public abstract class SceneRenderer
{
    static int[][] coefsT;
    static int[][] coefsULocal;
    static int cursor;
    static int[][] coefsU;
    static int[][] levelsDLocal;
    static int[][] levelsD;
    static int[][] entrySlots;
    static int dataSize;
    static int fileTag;
    static int[] lastRank;
    static int mode;
    static int sleepFlag;
    static byte saveVersion;
    static UnitState[] sprites;
    static byte[][] bufferB;
    static int[] armyCount;
    static int state03;
    static int[] hpTargets;
    static int gameMode;
    static int activeSide;
    static int[] baseLimits;
    static int[] enemyCounts;
    static byte[] outBuffer;
    static byte[][] arrData;
    static int levelOffset;
    static int colIndex;
    static int[] choices;
    static boolean done;
    static boolean commandReady;
    static int rowIndex;
    static boolean busyFlag;
    static int[][] gainsB;
    static int[][] coefsF;
    static byte[] cellState;
    static int[][] coefsKLocal;
    static byte[] carry;
    static int[][] attackFlags;
    static byte[] extraData;
    static int[][] coefsZ;
    static byte[] tailData;
    static int[][] coefsK;
    static boolean busyFlag2;
    static int[][] coefsO;
    static int pageIndex;
    static int[][] cityTerrain;
    static int valueH;
    static int[][] coefsR;
    static int sentPhase;
    static boolean gameOver;
    static int lastState;
    static int[][] coefsYLocal;
    static int[][] coefsY;
    static int slotIndex;
    static int[][] coefsV;
    static int queuedPackets;
    static int[][] coefsI;
    static int xOffset;
    static int[][] coefsX;
    static int yOffset;
    static int[][] coefsL;
    static int[][] coefsTLocal;
    short[] shortBuffer;
    byte[][] bufferA;
    byte[] nextData;

    private boolean writeState(AppState ctx, int phase) {
        if (done) return false;
        sentPhase = phase;
        nextData = null;
        outBuffer[0] = (byte) phase;
        int pos = 1;

        switch (phase) {
            
            case 1: {
                xOffset = 0; yOffset = 0;
                outBuffer[pos++] = 1;
                outBuffer[pos++] = (byte)(choices[activeSide] & 0xFF);
                break;
            }

            case 2: {
                xOffset = 0; yOffset = 0;
                outBuffer[pos++] = (byte)(hpTargets[activeSide] & 0xFF);
                outBuffer[pos++] = (byte)(rankOf(hpTargets[activeSide]) & 0xFF);
                outBuffer[pos++] = (byte)(baseLimits[activeSide] & 0xFF);
                outBuffer[pos++] = (byte)(enemyCounts[activeSide] & 0xFF);
                for (int p = 0; p < 8; p++) {
                    outBuffer[pos++] = (byte)(coefsO[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)(coefsR[activeSide][p] & 0xFF);
                }
                outBuffer[pos++] = (byte)(armyCount[activeSide] & 0xFF);
                for (int p = 0; p < 16; p++) {
                    outBuffer[pos++] = (byte)(cityTerrain[activeSide][p] & 0xFF);
                }
                break;
            }

            case 3: {
                xOffset = 3; yOffset = 0;
                if (activeSide == 0) {
                    for (int p = 0; p < 3; p++) {
                        outBuffer[pos++] = (byte)(gainsB[0][p] & 0xFF);
                        outBuffer[pos++] = (byte)((gainsB[0][p] >> 8) & 0xFF);
                    }
                }
                // The following fields sit at fixed offsets, whichever side is active.
                pos = 7;
                if (gameOver) {
                    outBuffer[pos++] = 1;
                    outBuffer[pos++] = saveVersion;
                } else {
                    outBuffer[pos++] = 0;
                    outBuffer[pos++] = 0;
                }
                gameOver = false;
                outBuffer[pos++] = carry[0];
                outBuffer[pos++] = carry[1];
                outBuffer[pos++] = carry[2];
                carry[0] = 0;carry[1] = 0;carry[2] = 0;
                for (int p = 0; p < 3; p++) {
                    outBuffer[pos++] = (byte)(coefsYLocal[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((coefsYLocal[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsYLocal[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsYLocal[activeSide][p] >> 24) & 0xFF);
                    outBuffer[pos++] = (byte)(coefsV[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((coefsV[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsV[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsV[activeSide][p] >> 24) & 0xFF);
                }
                for (int p = 0; p < 3; p++) {
                    outBuffer[pos++] = (byte)(attackFlags[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((attackFlags[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((attackFlags[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((attackFlags[activeSide][p] >> 24) & 0xFF);
                    outBuffer[pos++] = (byte)(coefsKLocal[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((coefsKLocal[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsKLocal[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsKLocal[activeSide][p] >> 24) & 0xFF);
                    attackFlags[activeSide][p] = 0;
                    coefsKLocal[activeSide][p] = 0;
                }
                for (int p = 0; p < 3; p++) {
                    outBuffer[pos++] = (byte)(coefsX[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)(levelsDLocal[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)(coefsTLocal[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((coefsTLocal[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsTLocal[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsTLocal[activeSide][p] >> 24) & 0xFF);
                    outBuffer[pos++] = (byte)(coefsULocal[activeSide][p] & 0xFF);
                    outBuffer[pos++] = (byte)((coefsULocal[activeSide][p] >> 8) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsULocal[activeSide][p] >> 16) & 0xFF);
                    outBuffer[pos++] = (byte)((coefsULocal[activeSide][p] >> 24) & 0xFF);
                }
                break;
            }

            case 4: {
                yOffset = 0; xOffset = 3;
                outBuffer[pos++] = carry[0];
                outBuffer[pos++] = carry[1];
                outBuffer[pos++] = carry[2];
                carry[0] = 0;carry[1] = 0;carry[2] = 0;
                break;
            }

            case 5: {
                xOffset = 0; yOffset = 1;
                outBuffer[pos++] = carry[0];
                outBuffer[pos++] = carry[1];
                outBuffer[pos++] = carry[2];
                carry[0] = 0;carry[1] = 0;carry[2] = 0;
                break;
            }

            case 6: {
                xOffset = 3; yOffset = 0;
                outBuffer[pos++] = carry[0];
                outBuffer[pos++] = carry[1];
                outBuffer[pos++] = carry[2];
                carry[0] = 0;carry[1] = 0;carry[2] = 0;
                break;
            }

            case 7: {
                xOffset = 3; yOffset = 0;
                for (int p = 0; p < 8; p++) {
                    outBuffer[pos++] = (byte)(entrySlots[activeSide][p] & 0xFF);
                }
                break;
            }

            case 8: {
                xOffset = 60; yOffset = 0;
                outBuffer[pos++] = (byte)(fileTag & 0xFF);
                outBuffer[pos++] = (byte)(dataSize & 0xFF);
                outBuffer[pos++] = (byte)((dataSize >> 8) & 0xFF);
                outBuffer[pos++] = (byte)((dataSize >> 16) & 0xFF);
                outBuffer[pos++] = (byte)((dataSize >> 24) & 0xFF);
                
                tailData = null;
                nextData = extraData;
                break;
            }
        }

        done = true;
        return true;
    }

    // ---- Packet Reception ----
    //
    // Received bytes are split into 90-byte packets and queued; each call
    // parses only the oldest queued packet. The local side's values are read
    // back from the last packet it sent.

    private boolean readPacket(AppState ctx) {
        int localRole = activeSide;
        int remoteRole = 1 - localRole;

        if (busyFlag) {
            if (--xOffset > 0) return true;
            xOffset = 0;

            // ── Get the source data ──
            byte[] sendData = outBuffer;
            byte[] src = outBuffer;
            int totalLen = outBuffer.length;
            if (gameMode == 8 && ctx.viewWidth == 1) {
                BluetoothIoThread btIn = BluetoothIoThread.getInstance();
                src = btIn.awaitingReply ? btIn.readBuffer : null;
                sendData = BluetoothIoThread.getInstance().writeBuffer;
                totalLen = BluetoothIoThread.getInstance().readOffset;
                if (!BluetoothIoThread.getInstance().running) {
                    busyFlag = false;
                    done = false;
                    queuedPackets = 0;
                    slotIndex = 0;
                    ctx.viewWidth = 0;
                    BluetoothIoThread.getInstance().close();
                    BluetoothIoThread.stopInstance();
                    queueCommand(ctx, 8192, 0xFFFF);
                    lastState = 2;
                    if (mode == 0) allocateSprite(792, 8192);
                    else allocateSprite(180, 8192);
                    busyFlag2 = false;
                    return true;
                }
            }
            if (src == null) return false;

            // ── Split the received bytes into 90-byte packets and queue them ──

            int offset = 0;
            int numPackets = totalLen / 90;
            for (int i = 0; i < numPackets; i++) {
                System.arraycopy(src, offset, bufferB[slotIndex], 0, 90);
                offset += 90;

                bufferA[queuedPackets] = bufferB[slotIndex];
                queuedPackets++;

                // Cycle through the three packet slots.
                slotIndex = (slotIndex + 1) % 3;
            }

            // ── Take the oldest queued packet ──

            byte[] b = bufferA[0];

            commandReady = true;
            busyFlag = false;

            // Shift the queue by one.
            bufferA[0] = bufferA[1];
            bufferA[1] = bufferA[2];
            bufferA[2] = null;

            // ── Parse the packet ──

            switch (b[0]) {
                case 1: {
                    valueH = b[1] & 0xFF;
                    choices[remoteRole] = b[2] & 0xFF;
                    break;
                }

                case 2: {
                    hpTargets[remoteRole] = b[1] & 0xFF;
                    lastRank[remoteRole] = b[2] & 0xFF;
                    baseLimits[remoteRole] = b[3] & 0xFF;
                    enemyCounts[remoteRole] = b[4] & 0xFF;
                    int idx = 4;
                    for (int p = 0; p < 8; p++) {
                        coefsO[remoteRole][p] = b[++idx] & 0xFF;
                        coefsR[remoteRole][p] = b[++idx] & 0xFF;
                    }
                    armyCount[remoteRole] = b[++idx] & 0xFF;
                    for (int p = 0; p < 16; p++) {
                        cityTerrain[remoteRole][p] = b[++idx] & 0xFF;
                    }
                    break;
                }

                case 3: {
                    sleepFlag = 0;
                    int idx = 1;
                    for (int p = 0; p < 3; p++) {
                        if (localRole == 1) {
                            coefsF[0][p] = b[idx] & 0xFF | (b[idx + 1] & 0xFF) << 8;
                        } else {
                            coefsF[0][p] = sendData[idx] & 0xFF | (sendData[idx + 1] & 0xFF) << 8;
                        }
                        coefsF[1][p] = coefsF[0][p];
                        idx += 2;
                    }

                    if (b[idx] != 0) {
                        cellState[remoteRole] = b[idx + 1];
                        cellState[localRole] = sendData[idx + 1];
                    }
                    idx += 2;

                    arrData[remoteRole][0] = b[idx];
                    arrData[remoteRole][1] = b[idx + 1];
                    arrData[remoteRole][2] = b[idx + 2];
                    arrData[localRole][0] = sendData[idx];
                    arrData[localRole][1] = sendData[idx + 1];
                    arrData[localRole][2] = sendData[idx + 2];
                    idx += 3;

                    for (int p = 0; p < 3; p++) {
                        coefsY[remoteRole][p] = (int) (b[idx] & 0xFF | (b[idx+1] & 0xFF) << 8 | (b[idx+2] & 0xFF) << 16 | (b[idx+3] & 0xFF) << 24);
                        coefsI[remoteRole][p] = (int) (b[idx+4] & 0xFF | (b[idx+5] & 0xFF) << 8 | (b[idx+6] & 0xFF) << 16 | (b[idx+7] & 0xFF) << 24);
                        coefsY[localRole][p] = (int) (sendData[idx] & 0xFF | (sendData[idx+1] & 0xFF) << 8 | (sendData[idx+2] & 0xFF) << 16 | (sendData[idx+3] & 0xFF) << 24);
                        coefsI[localRole][p] = (int) (sendData[idx+4] & 0xFF | (sendData[idx+5] & 0xFF) << 8 | (sendData[idx+6] & 0xFF) << 16 | (sendData[idx+7] & 0xFF) << 24);
                        idx += 8;
                    }
                    for (int p = 0; p < 3; p++) {
                        coefsZ[remoteRole][p] = (int) (b[idx] & 0xFF | (b[idx+1] & 0xFF) << 8 | (b[idx+2] & 0xFF) << 16 | (b[idx+3] & 0xFF) << 24);
                        coefsK[remoteRole][p] = (int) (b[idx+4] & 0xFF | (b[idx+5] & 0xFF) << 8 | (b[idx+6] & 0xFF) << 16 | (b[idx+7] & 0xFF) << 24);
                        coefsZ[localRole][p] = (int) (sendData[idx] & 0xFF | (sendData[idx+1] & 0xFF) << 8 | (sendData[idx+2] & 0xFF) << 16 | (sendData[idx+3] & 0xFF) << 24);
                        coefsK[localRole][p] = (int) (sendData[idx+4] & 0xFF | (sendData[idx+5] & 0xFF) << 8 | (sendData[idx+6] & 0xFF) << 16 | (sendData[idx+7] & 0xFF) << 24);
                        idx += 8;
                    }
                    levelOffset = 0;
                    for (int p = 0; p < 3; p++) {
                        coefsL[remoteRole][p] = b[idx] & 0xFF;
                        levelsD[remoteRole][p] = b[idx+1] & 0xFF;
                        coefsT[remoteRole][p] = b[idx+2] & 0xFF | (b[idx+3] & 0xFF) << 8 | (b[idx+4] & 0xFF) << 16 | (b[idx+5] & 0xFF) << 24;
                        coefsU[remoteRole][p] = (int) (b[idx+6] & 0xFF | (b[idx+7] & 0xFF) << 8 | (b[idx+8] & 0xFF) << 16 | (b[idx+9] & 0xFF) << 24);
                        coefsL[localRole][p] = sendData[idx] & 0xFF;
                        levelsD[localRole][p] = sendData[idx+1] & 0xFF;
                        coefsT[localRole][p] = (int) (sendData[idx+2] & 0xFF | (sendData[idx+3] & 0xFF) << 8 | (sendData[idx+4] & 0xFF) << 16 | (sendData[idx+5] & 0xFF) << 24);
                        coefsU[localRole][p] = (int) (sendData[idx+6] & 0xFF | (sendData[idx+7] & 0xFF) << 8 | (sendData[idx+8] & 0xFF) << 16 | (sendData[idx+9] & 0xFF) << 24);
                        idx += 10;
                    }
                    break;
                }

                case 4: {
                    state03 = 0;
                    arrData[remoteRole][0] = b[1];
                    arrData[remoteRole][1] = b[2];
                    arrData[remoteRole][2] = b[3];
                    arrData[localRole][0] = sendData[1];
                    arrData[localRole][1] = sendData[2];
                    arrData[localRole][2] = sendData[3];
                    break;
                }

                case 5: {
                    arrData[remoteRole][0] = b[1];
                    arrData[remoteRole][1] = b[2];
                    arrData[remoteRole][2] = b[3];
                    arrData[localRole][0] = sendData[1];
                    arrData[localRole][1] = sendData[2];
                    arrData[localRole][2] = sendData[3];
                    break;
                }

                case 6: {
                    arrData[remoteRole][0] = b[1];
                    arrData[remoteRole][1] = b[2];
                    arrData[remoteRole][2] = b[3];
                    arrData[localRole][0] = sendData[1];
                    arrData[localRole][1] = sendData[2];
                    arrData[localRole][2] = sendData[3];
                    break;
                }

                case 7: {
                    int idx = 1;
                    for (int p = 0; p < 8; p++) {
                        entrySlots[remoteRole][p] = b[idx] & 0xFF;
                        idx++;
                    }
                    break;
                }

                case 8: {
                    int receivedSize = b[2] & 0xFF | (b[3] & 0xFF) << 8 | (b[4] & 0xFF) << 16 | (b[5] & 0xFF) << 24;
                    extraData = null;
                    tailData = null;
                    if (receivedSize > 0 && receivedSize <= b.length - 90) {
                        tailData = new byte[receivedSize];
                        System.arraycopy(b, 90, tailData, 0, receivedSize);
                    }
                    break;
                }
            }

            // ── Update counters ──
            if (queuedPackets > 0) queuedPackets--;

            // Mark the received data as consumed.
            if (gameMode == 8 && ctx.viewWidth == 1) {
                BluetoothIoThread btIo = BluetoothIoThread.getInstance();
                btIo.awaitingReply = false;
                btIo.readOffset = 0;
            }

            return true;
        }
        return true;
    }

}
