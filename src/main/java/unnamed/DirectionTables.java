package unnamed;

public interface DirectionTables {
    byte[] shakeOffsets = new byte[]{4, 1};

    // dx, dy pairs for the four directions
    byte[] offsets = new byte[]{
            0, -1,
            0, 1,
            -1, 0,
            1, 0
    };
}
