/**
 * Decodes audio residue in the Vorbis style. The constructor reads the residue's setup fields and
 * its per-class cascade table from `VorbisDecoder`'s bit reader, and `decodeResidue` uses them to
 * fill an output vector. Decoding uses the classification codebook to assign a class to each
 * partition. Over eight passes, each class's stage codebook, if any, adds its vectors into that
 * partition's span. The layout inside a partition depends on `classificationType`: type 0
 * interleaves, and the other types write contiguously.
 */
public class Residue {
    /**
     * `partitionSize` is read as value + 1, so it is at least 1. `classCount` ranges from 1 to 64.
     */
    public int partitionSize;
    public int classBook;
    public int classCount;
    public int classificationType;
    /**
     * Holds eight entries per class, indexed class * 8 + pass; -1 marks a pass with no codebook.
     */
    public int[] cascadeBooks;
    public int begin;
    public int end;

    /**
     * Zeroes the first `currentBlockSize` entries, then clamps `begin` and `end` to the block and
     * array sizes. When channels are interleaved, or the class book index is out of range, the
     * result stays all zero. Only whole partitions are decoded: with begin 0, end 100 and size 32,
     * three partitions are decoded and the last 4 samples stay zero.
     */
    public void decodeResidue(float[] outputVector, int currentBlockSize, boolean bInterleaveChannels) {
        for (int cachedBlockOffset = 0; cachedBlockOffset < currentBlockSize; ++cachedBlockOffset) {
            outputVector[cachedBlockOffset] = 0.0F;
        }

        if (!bInterleaveChannels && this.classBook < VorbisDecoder.codebooks.length) {
            int residueLimit = Math.min(currentBlockSize, outputVector.length);
            int residueBegin = Math.min(this.begin, residueLimit);
            int residueEnd = Math.min(this.end, residueLimit);
            int cachedResidueDimensions = VorbisDecoder.codebooks[this.classBook].dimensions;
            int cachedPartitionsToDecode = residueEnd > residueBegin ? (residueEnd - residueBegin) / this.partitionSize : 0;
            int[] partitionClassifications = new int[cachedPartitionsToDecode];

            // Classes are decoded only on pass 0 and reused on later passes; `classIndex` restarts
            // at 0 on each pass.
            for (int iPass = 0; iPass < 8; ++iPass) {
                int classIndex = 0;
                for (int currentPartition = 0; currentPartition < cachedPartitionsToDecode; ++currentPartition) {
                    int iTemp;
                    float[] pfVector;

                    if (iPass == 0) {
                        iTemp = VorbisDecoder.codebooks[this.classBook].decodeEntry();

                        // Splits one entry into base-`classCount` digits, last partition first.
                        // With 3 classes, 2 dimensions and entry 7, the next partition gets 7 % 3
                        // = 1 and this one gets 2 % 3 = 2. Digits past the last partition are
                        // dropped.
                        for (int i = cachedResidueDimensions - 1; i >= 0; --i) {
                            if (currentPartition + i < cachedPartitionsToDecode) {
                                partitionClassifications[currentPartition + i] = iTemp % this.classCount;
                            }
                            iTemp /= this.classCount;
                        }
                    }

                    // Each outer iteration covers as many partitions as the class book has
                    // dimensions, advancing `currentPartition` here. The decrement after the loop
                    // cancels the outer loop's increment.
                    for (int partitionVectorDim = 0; partitionVectorDim < cachedResidueDimensions; ++partitionVectorDim) {
                        if (classIndex < cachedPartitionsToDecode) {
                            int classificationForPartition = partitionClassifications[currentPartition];
                            // A class outside 0 to `classCount` - 1, or a stage with no book,
                            // leaves that partition unchanged for this pass.
                            int codebookForStage = classificationForPartition >= 0 && classificationForPartition < this.classCount
                                    ? this.cascadeBooks[classificationForPartition * 8 + iPass] : -1;

                            if (codebookForStage >= 0 && codebookForStage < VorbisDecoder.codebooks.length) {
                                int residueOffset = residueBegin + (classIndex * this.partitionSize);
                                int vectorLength;
                                int cachedCodebookDimensions;
                                int iVecPtr;

                                Codebook stageBook = VorbisDecoder.codebooks[codebookForStage];
                                // Type 0 interleaves. With partition size 8 and a 2-dimension
                                // book, the stride is 4, so vector 0 adds to offsets 0 and 4, and
                                // vector 1 adds to offsets 1 and 5.
                                if (this.classificationType == 0) {
                                    vectorLength = this.partitionSize / stageBook.dimensions;
                                    for (int token = 0; token < vectorLength; ++token) {
                                        pfVector = stageBook.nextVector();
                                        cachedCodebookDimensions = stageBook.dimensions;
                                        for (iVecPtr = 0; iVecPtr < cachedCodebookDimensions; ++iVecPtr) {
                                            outputVector[residueOffset + token + iVecPtr * vectorLength] += pfVector[iVecPtr];
                                        }
                                    }
                                } else {
                                    // Other types add vector elements consecutively. Elements of a
                                    // final vector that run past the partition end are discarded.
                                    vectorLength = 0;
                                    while (vectorLength < this.partitionSize) {
                                        pfVector = stageBook.nextVector();
                                        cachedCodebookDimensions = stageBook.dimensions;
                                        for (iVecPtr = 0; iVecPtr < cachedCodebookDimensions && vectorLength < this.partitionSize; ++iVecPtr) {
                                            outputVector[residueOffset + vectorLength] += pfVector[iVecPtr];
                                            ++vectorLength;
                                        }
                                    }
                                }
                            }
                        }

                        ++currentPartition;
                        ++classIndex;
                        if (currentPartition >= cachedPartitionsToDecode) {
                            break;
                        }
                    }
                    --currentPartition;
                }
            }
        }

    }

    /**
     * Reads fields in a fixed order: type (16 bits), begin and end (24 each), partition size − 1
     * (24), class count − 1 (6), then class book (8).
     */
    public Residue() {
        this.classificationType = VorbisDecoder.readBits(16);
        this.begin = VorbisDecoder.readBits(24);
        this.end = VorbisDecoder.readBits(24);
        this.partitionSize = VorbisDecoder.readBits(24) + 1;
        this.classCount = VorbisDecoder.readBits(6) + 1;
        this.classBook = VorbisDecoder.readBits(8);

        int[] residueCascade = new int[this.classCount];

        for (int j = 0; j < this.classCount; ++j) {
            int highBits = 0;
            int lowBits = VorbisDecoder.readBits(3);
            boolean bitFlag = VorbisDecoder.readBit() != 0;

            // A set flag adds 5 high bits above the 3 low ones. High 1 and low 5 give 13 = 0b1101,
            // so stages 0, 2 and 3 get a book.
            if (bitFlag) {
                highBits = VorbisDecoder.readBits(5);
            }

            residueCascade[j] = highBits << 3 | lowBits;
        }

        this.cascadeBooks = new int[this.classCount * 8];
        for (int j = 0; j < this.classCount * 8; ++j) {
            // `j >> 3` is the class and `j & 7` the stage. An 8-bit book number is read only for
            // set bits, in class-major order.
            this.cascadeBooks[j] = (residueCascade[j >> 3] & 1 << (j & 7)) != 0 ? VorbisDecoder.readBits(8) : -1;
        }

    }
}
