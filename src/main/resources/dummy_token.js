window['tk_a1']="Zq3pXv8mLw2nRt5";
window['tk_b2']="Hd7sKe4uPy9cVb1";
