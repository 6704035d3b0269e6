package unnamed;

/** Generates new blocks */
public final class BlockFactory {
	private BoundedRandom random = null;
	private Settings settings = null; 
	public boolean advanced = false;
	private final String[] blockPatterns = {"GGGG","AADAAAADAAAADAAAADAAAAAAA","AFAAFAAFF","AEAAEAEEA",
                           "AHAAHHAAH","AIAIIAIAA","AJAJJJAAA","AAKKKAAKA", 
                           "AALAAAALAAALAAAAALAAAAAAA","MAMMMAAAA","NAANAAANN",
                           "AAOAOAOOA","AAAPAAAPAAAAPAAAAAPAAAAAA","QAQAQAAQA"}; // each pattern is a square grid of color codes; the first 7 are the standard set
	public BlockFactory(Settings settings) {
		this.settings = settings;
		// Copied once here, so later changes to settings.advancedBlocks do not affect an existing
		// factory.
		advanced = settings.advancedBlocks; 
		random = new BoundedRandom();
	}
	/**
	 * Picks a pattern with equal odds: indices 0 to 6 in standard mode, 0 to 13 when advanced
	 * blocks are on.
	 */
	public final BlockGrid nextBlock()
	{  
		// return block from expected set of forms
		int indx = advanced?random.nextInt(blockPatterns.length):random.nextInt(7);
		return createBlock(blockPatterns[indx]);
	}
	private BlockGrid createBlock(String pattern) {
		return new BlockGrid(pattern,settings);
	}
	 
	 
}
