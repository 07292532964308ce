/**
 * Reads one mapping setup from VorbisDecoder's shared bit reader in a fixed order, so it must be
 * built exactly where the stream holds it. The order is a skipped 16-bit field, a partition count
 * (flag plus 4 bits plus one, else 1), skipped bits, then two 8-bit books per partition.
 */
public class Mapping {
    public int partitionCount;
    public int subclassBits;
    public int[] masterBooks;
    public int[] subBooks;

    public Mapping() {
        VorbisDecoder.readBits(16);
        this.partitionCount = VorbisDecoder.readBit() != 0 ? VorbisDecoder.readBits(4) + 1 : 1;
        if (VorbisDecoder.readBit() != 0) {
            VorbisDecoder.readBits(8);
        }

        VorbisDecoder.readBits(2);
        if (this.partitionCount > 1) {
            this.subclassBits = VorbisDecoder.readBits(4);
        }

        this.masterBooks = new int[this.partitionCount];
        this.subBooks = new int[this.partitionCount];

        for (int i = 0; i < this.partitionCount; i++) {
            VorbisDecoder.readBits(8);
            this.masterBooks[i] = VorbisDecoder.readBits(8);
            this.subBooks[i] = VorbisDecoder.readBits(8);
        }
    }
}
