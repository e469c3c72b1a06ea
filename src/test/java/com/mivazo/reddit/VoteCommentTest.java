package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VoteCommentTest extends AppTest {

    private String vote(int arrow) throws InterruptedException {
        return toastAfter(() -> activity.findViewById(arrow).performClick());
    }

    private String comment(String text) throws InterruptedException {
        return toastAfter(() -> fillDialog(R.id.comment, new int[] {R.id.comment}, text));
    }

    @Test
    public void eachPostTakesOneVote() throws Exception {
        launch();
        login("alice", "wonderland");
        activity.findViewById(R.id.firstImage).performClick();
        // a1 starts at 152 ups, so the first upvote is seen once the screen shows 153.
        Host.idleUntil(() -> text(R.id.up).equals("153"));
        assertEquals(153, server.post("a1").ups);
        // A second vote on a1 is refused with a toast, and the server's downs stay at 12.
        assertEquals("Vote for this post was registered already", vote(R.id.secondImage));
        assertEquals(12, server.post("a1").downs);

        gallery().setSelection(1);
        Host.idle();
        activity.findViewById(R.id.secondImage).performClick();
        Host.idleUntil(() -> !text(R.id.down).equals("7"));
        // The shown down count must move by exactly one from 7, while the server's downs go to 8.
        assertEquals(1, Math.abs(Integer.parseInt(text(R.id.down)) - 7));
        assertEquals(8, server.post("a2").downs);
        assertEquals(98, server.post("a2").ups);
    }

    @Test
    public void votingLoggedOutAsksToLogin() throws Exception {
        launch();
        assertEquals("You must login to vote", vote(R.id.firstImage));
        assertEquals("152", text(R.id.up));
        assertEquals(152, server.post("a1").ups);
    }

    @Test
    public void commentsArePostedOnlyWhenLoggedIn() throws Exception {
        launch();
        assertEquals("You must login to post comments", comment("Lovely colours"));
        login("alice", "wonderland");
        assertEquals("Your comment is posted", comment("Lovely colours"));
        assertEquals("[alice: Lovely colours]", server.post("a1").comments.toString());
        assertEquals(4, server.post("a1").numComments);
        // The server refuses a blank comment with a NO_TEXT error; the app's toast is expected to
        // start with the too-fast message, and no comment is stored.
        assertTrue(comment("  ").startsWith("You are trying to submit too fast."));
        assertEquals(1, server.post("a1").comments.size());
    }
}
