/* Helpers for the integer arrays the benchmark tasks return. */
Diag.intArray = {
  sum: function (a) { return a.reduce(function (s, v) { return s + v; }, 0); },
  avg: function (a) { return a.length ? Diag.intArray.sum(a) / a.length : 0; },
  min: function (a) { return Math.min.apply(null, a); },
  max: function (a) { return Math.max.apply(null, a); }
};
