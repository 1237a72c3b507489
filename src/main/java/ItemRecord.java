/**
 * Builds one ranking row from split fields, parsing rank from slot 0 and score from slot 1 as
 * integers.
 */
final class ItemRecord
{
    String link;
    String detail;
    String playerName;
    int score;
    int rank;

    public ItemRecord(GameCanvas owner, String[] strs)
    {
		rank = Integer.parseInt(strs[0]);
        score = Integer.parseInt(strs[1]);
        playerName = strs[2];
        detail = strs[3];
        strs[5].equals("1");
        link = strs[6];
	}
}
